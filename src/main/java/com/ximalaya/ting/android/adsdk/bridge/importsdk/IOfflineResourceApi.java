/*
 * Groups the callback contracts an offline-resource component expects from its host: request
 * signing, HTTP connection creation, sync result reporting, web interception checks and a config
 * value. InterceptResponse bundles a MIME type, an encoding and a stream.
 */
package com.ximalaya.ting.android.adsdk.bridge.importsdk;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public interface IOfflineResourceApi {

    public interface ISignatureCreator {
        /**
         * There are two overloads: one takes an onlyCheck flag and returns nothing, the other
         * returns a String.
         */
        void signature(Map<String, String> params, boolean onlyCheck);

        String signature(Map<String, String> params);
    }

    public interface IHttpProvider {
        /**
         * Connections are created per bundle name and version.
         */
        public HttpURLConnection createHttpUrlConnection(String bundleName, long version);

        public boolean useNewServer();

        public Map<String, String> getHeaders();
    }

    interface ISyncListener {
        public void onSuccess(long version);

        /**
         * Interface fields are implicitly public static final, so these are constants. Each error
         * code is negative and distinct, running from -1 to -8.
         */
        public static int ERROR_NETWORK = -1;
        public static int ERROR_OUT_OF_DATE = -2;
        public static int ERROR_BUNDLE_INVALID = -3;
        public static int ERROR_MOBILE_FORBIDDEN = -4;
        public static int ERROR_DOWNLOAD = -5;
        public static int ERROR_ASSEMBLE = -6;
        public static int ERROR_MD5_INVALID = -7;
        public static int ERROR_NOT_FOUND = -8;
        public void onError(long version, int errorCode, String errorMsg);
    }
    public static class InterceptResponse {
        private String mimeType;
        private String encoding;
        private InputStream inputStream;

        public InterceptResponse(String mimeType, String encoding, InputStream inputStream) {
            this.mimeType = mimeType;
            this.encoding = encoding;
            this.inputStream = inputStream;
        }

        public String getEncoding() {
            return encoding;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    interface IWebInterceptProvider{
        public boolean shouldIntercept(String bundleName);
    }
    interface IConfigCenterData{
        public String apmSampleRate();
    }
}
