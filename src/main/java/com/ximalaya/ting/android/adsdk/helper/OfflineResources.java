package com.ximalaya.ting.android.adsdk.helper;

import android.content.Context;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IOfflineResourceApi;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's side of the offline resource cache (ImportSDKHelper.initOfflineResource): request
 * signing, config values, connections and the pages to intercept.
 */
public final class OfflineResources {

    private OfflineResources() {
    }

    /** Signs the offline requests with the SDK's parameter signature. */
    public static final class ContextSignatureCreator implements IOfflineResourceApi.ISignatureCreator {
        private final Context context;

        public ContextSignatureCreator(Context context) {
            this.context = context;
        }

        @Override
        public void signature(Map<String, String> params, boolean onlyCheck) {
            // onlyCheck is not used here; both forms sign through handleParams in the same way.
            ImportSDKHelper.handleParams(context, params);
        }

        @Override
        public String signature(Map<String, String> params) {
            return ImportSDKHelper.handleParams(context, params);
        }
    }

    /** The APM sample rate from the SDK config. */
    public static final class OfflineConfigCenterData implements IOfflineResourceApi.IConfigCenterData {
        @Override
        public String apmSampleRate() {
            // Read on each call, so a config update applies to the next read.
            return JsonConfigStore.getInstance().getString("apmSampleRate");
        }
    }

    /** The offline cache's connections: it opens them itself. */
    public static final class OfflineHttpProvider implements IOfflineResourceApi.IHttpProvider {
        /**
         * The cache asks for a connection that resumes at offset bytes; none is given here, so the
         * cache opens its own with the Range header.
         */
        @Override
        public HttpURLConnection createHttpUrlConnection(String urlSpec, long offset) {
            return null;
        }

        @Override
        public boolean useNewServer() {
            return true;
        }

        @Override
        public Map<String, String> getHeaders() {
            // A new empty map per call: no extra headers are sent, and the cache may add to it
            // without touching shared state.
            return new HashMap<>();
        }
    }

    /** Every page may be served from the offline cache. */
    public static final class OfflineWebInterceptProvider implements IOfflineResourceApi.IWebInterceptProvider {
        @Override
        public boolean shouldIntercept(String url) {
            return true;
        }
    }
}
