/*
 * Describes one request built from a RequestBuilder2. get() or post() sets the method and
 * optionally appends chosen parameter values to fullUrl. The builder is then frozen into a
 * RequestBase, whose constructor assembles the final URL, and the owner's execute returns the
 * Response synchronously. Besides the URL and parameters, the request carries a JSON body, a
 * callback, a dispatcher and cache options. The constructor shares the builder's maps by
 * reference.
 */
package com.ximalaya.ting.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class RequestBase {

    protected Call call;
    /**
     * The builder's tag, or the request itself if none was set. GuardedRunnable and
     * MainThreadDelivery lock on it, and equals compares it by identity.
     */
    public final Object tag;
    public final String url;
    public final String method;
    /**
     * Copied from builder.fullUrl, which may carry parameter text added by appendParamNames.
     */
    public final String basePath;
    public final String jsonBody;
    public final CacheConfig options;
    public final int timeoutSeconds;
    public final Map<String, Object> formParams;
    public final Map<String, Object> queryParams;
    public final Map<String, Object> headers;
    public final Map<String, ByteBody> byteParts;
    public final Map<String, FileBody> fileParts;
    public final CallbackDispatcher delivery;
    public final ResponseCallback callback;

    long startTime;
    private boolean canceled;

    protected static class FileBody {

        public File file;
        public String name;
        public ProgressListener listener;
    }

    protected static class ByteBody {

        public byte[] data;
        public String name;
        public ProgressListener listener;
    }

    /**
     * Checked under the tag monitor by GuardedRunnable and MainThreadDelivery before a callback
     * runs.
     */
    public boolean isCanceled() {
        return canceled;
    }

    public RequestBase(RequestBuilder2 builder) {
        this.method = builder.method;
        this.headers = builder.headers;
        this.queryParams = builder.queryParams;
        this.formParams = builder.formParams;
        this.byteParts = builder.byteParts;
        this.fileParts = builder.fileParts;
        this.tag = builder.tag == null ? this : builder.tag;
        this.delivery = builder.delivery;
        this.callback = builder.callback;
        this.options = builder.options;
        RequestTag requestTag = builder.responseTag;
        this.jsonBody = builder.jsonBody;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.basePath = builder.fullUrl;

        // builder.path stays null unless setUrl was called; buildUrl then throws
        // NullPointerException when it creates its StringBuilder.
        String path = builder.path;
        // Only a GET carries the form params in the URL too; other methods put just queryParams
        // in the query string.
        if (method.equals("GET")) {
            path = buildUrl(path, this.formParams, this.queryParams);
        } else {
            path = buildUrl(path, this.queryParams);
        }
        if (!path.startsWith("http")) {
            path = builder.baseUrl + path;
        }
        this.url = path;
    }

    /**
     * Callbacks match when they have the same class, not the same instance. Byte and file parts,
     * options and delivery are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof RequestBase) {
            RequestBase p = (RequestBase) o;
            return TextUtils.equals(method, p.method) &&
                    HttpUtils.mapsEqual(headers, p.headers) &&
                    HttpUtils.mapsEqual(queryParams, p.queryParams) &&
                    HttpUtils.mapsEqual(formParams, p.formParams) &&
                    tag == p.tag &&
                    ((callback == null && p.callback == null) || (callback != null && p.callback != null && callback.getClass() == p.callback.getClass())) &&
                    TextUtils.equals(jsonBody, p.jsonBody) &&
                    TextUtils.equals(basePath, p.basePath) &&
                    TextUtils.equals(url, p.url);
        } else {
            return false;
        }
    }

    /**
     * Hashes the concatenated string forms of the fields that equals compares, using the
     * callback's class rather than the callback itself.
     */
    @Override
    public int hashCode() {
        String str = method + headers + queryParams + formParams +
                tag + (callback == null ? null : callback.getClass()) +
                jsonBody + basePath + url;
        return str.hashCode();
    }

    @Override
    public String toString() {
        return url + " " + formParams + " " + headers;
    }

    /**
     * Example: "/a?x=1" with {y: null} builds "/a?x=1&" then "y=&", and trimming the last
     * character gives "/a?x=1&y=". With no pairs, trimming removes the appended separator.
     */
    private static String buildUrl(String url, Map<String, Object>... params) {

        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        for (Map<String, Object> p : params) {
            for (Map.Entry<String, Object> entry : p.entrySet()) {
                String value = valueToString(entry.getValue());
                // Keys and values are percent-encoded as UTF-8; a null value becomes an empty
                // value, as in "k=".
                sb.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(value)).append("&");
            }
        }
        url = sb.substring(0, sb.length() - 1);
        return url;
    }

    private static String valueToString(Object value) {
        return value == null ? "" : value.toString();
    }
    /**
     * Mutable collector passed to the RequestBase constructor. Its fields are protected, so values
     * other than the URL, JSON body and headers are set from subclasses or from this package.
     */
    public static class RequestBuilder2<T extends RequestExecutor> {

        protected T owner;
        protected Object tag;
        protected String baseUrl = "";
        protected String fullUrl;
        protected String path;
        protected String method = "GET";
        protected Map<String, Object> headers = new HashMap<>();
        protected Map<String, Object> queryParams = new HashMap<>();
        protected Map<String, Object> formParams = new HashMap<>();
        protected Map<String, ByteBody> byteParts = new HashMap<>();
        protected Map<String, FileBody> fileParts = new HashMap<>();
        protected String[] paramNames;

        protected CallbackDispatcher delivery;
        protected ResponseCallback callback;
        protected CacheConfig options;
        protected RequestTag responseTag;
        protected String jsonBody;
        protected int timeoutSeconds = Integer.MIN_VALUE;

        public RequestBuilder2(T requestAgent) {
            this.owner = requestAgent;
        }

        /**
         * fullUrl is set only while it is empty, so later calls change only path. With the default
         * baseUrl "", setUrl("/a") gives fullUrl "/a". A null url throws at startsWith on the
         * first call.
         */
        public RequestBuilder2 setUrl(String url) {
            url = HttpUtils.normalizeUrl(url);
            if (TextUtils.isEmpty(fullUrl)) {
                if (!url.startsWith("http")) {
                    fullUrl = baseUrl + url;
                } else {
                    fullUrl = url;
                }
            }
            path = url;
            return this;
        }

        public RequestBuilder2 setJsonBody(String jsonBody) {
            this.jsonBody = jsonBody;
            return this;
        }

        protected void appendParamNames() {
            if (paramNames == null) return;
            StringBuilder sb = new StringBuilder(fullUrl);
            sb.append(" ");
            for (String name : paramNames) {
                Object val = queryParams.get(name);
                if (val == null) {
                    val = formParams.get(name);
                }
                if (val != null) {
                    sb.append(name).append("=").append(String.valueOf(val));
                }
            }
            fullUrl = sb.toString();
        }


        public Response post() throws IOException {
            // Setting the method first makes the constructor put only queryParams in the URL. The
            // builder keeps "POST" afterwards.
            method = "POST";
            appendParamNames();
            RequestBase requestBase = new RequestBase(this);
            return owner.execute(requestBase);
        }

        /**
         * The map entries are copied into the builder's own headers map.
         */
        public RequestBuilder2 setHeaders(Map<String, ?> params) {
            // Replaces all earlier headers rather than merging; a null map throws here.
            headers.clear();
            headers.putAll(params);
            return this;
        }

        public Response get() throws IOException {
            // With GET the constructor appends formParams as well as queryParams to the query
            // string.
            method = "GET";
            appendParamNames();
            RequestBase requestBase = new RequestBase(this);
            return owner.execute(requestBase);
        }
    }
}
