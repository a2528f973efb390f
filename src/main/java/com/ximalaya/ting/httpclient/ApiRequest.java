/*
 * Builds and synchronously sends an HTTP request through OkHttp. A caller fills the public fields
 * and maps of an ApiRequestBuilder, then calls execute(). execute() forces the method to POST and
 * freezes the builder into an ApiRequest, whose constructor assembles the final URL. It then turns
 * the form, byte and file parts into a form-encoded or multipart body. The owning HttpManager
 * supplies the OkHttp clients through its factory, and the request is registered in its
 * requestsByKey map under the request's tag for the length of the call.
 */
package com.ximalaya.ting.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * Snapshot of a builder. The constructor assigns the builder's maps by reference rather than
 * copying them, so later changes made through the builder also show in the request.
 */
public class ApiRequest {

    /**
     * Always the request object itself, so every ApiRequest is its own key in requestsByKey.
     * Because equals compares tags by identity, two distinct ApiRequest objects never compare
     * equal, even when all their other fields match.
     */
    public final Object tag;
    public final String url;
    public final String method;
    public final String baseUrl;
    /**
     * Values of zero or less, including the builder default Integer.MIN_VALUE, mean no per-request
     * timeout.
     */
    public final int timeoutSeconds;
    public final Map<String, Object> headers;
    public final Map<String, Object> queryParams;
    public final Map<String, Object> formParams;
    public final Map<String, BytePart> byteParts;
    public final Map<String, FilePart> fileParts;

    public static String buildUrl(String url, Map<String, Object>... params) {

        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        for (Map<String, Object> p : params) {
            for (Map.Entry<String, Object> entry : p.entrySet()) {
                Object val = entry.getValue();
                // A null value becomes "", so the key still appears as "k=". Keys and values are
                // percent-encoded as UTF-8.
                val = val == null ? "" : val.toString();
                sb.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode((String) val)).append("&");
            }
        }
        url = sb.substring(0, sb.length() - 1);
        return url;
    }

    public ApiRequest(ApiRequestBuilder builder) {
        this.method = builder.method;
        this.formParams = builder.formParams;
        this.queryParams = builder.queryParams;
        this.headers = builder.headers;
        this.byteParts = builder.byteParts;
        this.fileParts = builder.fileParts;
        this.tag = this;
        this.timeoutSeconds = builder.timeoutSeconds;
        this.baseUrl = builder.baseUrl;

        String path = builder.url;
        // method is always "POST" when built from execute, so only queryParams reach the URL there.
        if (method.equals("GET")){
            path = this.buildUrl(path, this.formParams, this.queryParams);
        } else {
            path = this.buildUrl(path, this.queryParams);
        }
        // A path not starting with "http" gets an empty prefix, so it is kept exactly as given.
        if (!path.startsWith("http")){
            path = "" + path;
        }
        this.url = path;
    }

    /**
     * Compares method, the header, query and form maps, the tag (by identity), baseUrl and url.
     * The byte and file parts are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o instanceof ApiRequest) {
            ApiRequest p = (ApiRequest) o;
            return TextUtils.equals(method, p.method) &&
                    HttpUtils.mapsEqual(headers, p.headers) &&
                    HttpUtils.mapsEqual(queryParams, p.queryParams) &&
                    HttpUtils.mapsEqual(formParams, p.formParams) &&
                    tag == p.tag &&
                    TextUtils.equals(null, null) &&
                    TextUtils.equals(baseUrl, p.baseUrl) &&
                    TextUtils.equals(url, p.url);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return (method + headers + queryParams + formParams + tag + null + (String) null + baseUrl + url).hashCode();
    }

    @Override
    public String toString() {
        return url + " " + formParams + " " + headers;
    }

    /**
     * In-memory multipart part: data becomes the part body and name becomes the part's filename.
     */
    public static class BytePart {

        public final byte[] data;
        public final String name;

        public BytePart(String name, byte[] data){
            this.name = name;
            this.data = data;
        }
    }

    /**
     * Carries no data; when the multipart body is built, only the key of each fileParts entry is
     * used.
     */
    public static class FilePart {

    }

    /**
     * Mutable collector for an ApiRequest. The owner must have its factory set before execute()
     * runs, because execute() reads owner.factory for its clients.
     */
    public static class ApiRequestBuilder<T extends HttpManager> {

        public T owner;
        public int timeoutSeconds = Integer.MIN_VALUE;
        public String baseUrl;
        public String url;
        public String method = "GET";
        public Map<String, Object> formParams = new HashMap<>();
        public Map<String, Object> headers = new HashMap<>();
        public Map<String, Object> queryParams = new HashMap<>();
        public Map<String, BytePart> byteParts = new HashMap<>();
        public Map<String, FilePart> fileParts = new HashMap<>();

        public ApiRequestBuilder (T owner) {
            this.owner = owner;
        }

        public Response execute() throws IOException {
            // Overwrites any method the caller set, and the builder keeps "POST" afterwards.
            // Because POST permits a body, permitsRequestBody below is true and the body branch
            // runs.
            method = "POST";
            ApiRequest apiRequest = new ApiRequest(this);
            T owner = this.owner;

            OkHttpClient client = null;
            Request.Builder builder = new Request.Builder();
            // A positive timeoutSeconds is used as the connect and read timeout; the default
            // Integer.MIN_VALUE skips this.
            if (apiRequest.timeoutSeconds > 0){
                client = owner.factory.client.newBuilder().connectTimeout(apiRequest.timeoutSeconds, TimeUnit.SECONDS).readTimeout(apiRequest.timeoutSeconds, TimeUnit.SECONDS).build();
            }
            boolean supportBody = HttpMethod.permitsRequestBody(apiRequest.method);
            if (supportBody) {
                // Without file or byte parts the body is URL-encoded form data from formParams.
                if (apiRequest.fileParts.size() <= 0  && apiRequest.byteParts.size() <= 0) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (Map.Entry<String, Object> entry : apiRequest.formParams.entrySet()) {
                        formBuilder.add(entry.getKey(), HttpManager.valueToString(entry.getValue()));
                    }
                    builder.post(formBuilder.build());
                } else {
                    // Any file or byte part switches the whole body to multipart/form-data. File
                    // parts come first, then byte parts, then each form param as a plain text
                    // part.
                    MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (Map.Entry<String, FilePart> entry : apiRequest.fileParts.entrySet()) {
                        FilePart filePart = entry.getValue();
                        RequestBody body = RequestBody.create(HttpManager.MULTIPART, (File) null);
                        multipart.addFormDataPart(entry.getKey(), null, body);
                    }
                    for (Map.Entry<String, BytePart> entry : apiRequest.byteParts.entrySet()) {
                        BytePart byteBody = entry.getValue();
                        RequestBody body = RequestBody.create(HttpManager.MULTIPART, byteBody.data);
                        multipart.addFormDataPart(entry.getKey(), byteBody.name, body);
                    }
                    for (Map.Entry<String, Object> entry : apiRequest.formParams.entrySet()) {
                        multipart.addFormDataPart(entry.getKey(),
                                HttpManager.valueToString(entry.getValue()));
                    }
                    builder.post(multipart.build());
                    // Multipart uploads fall back to the 60s client unless a timeout client was
                    // made.
                    if (client == null) {
                        client = owner.factory.timedClient;
                    }
                }
            } else {
                builder.get();
            }
            // valueToString turns null header values into "". Map keys are unique, so each header
            // name is added only once.
            if (apiRequest.headers != null){
                for (Map.Entry<String, Object> entry : apiRequest.headers.entrySet()) {
                    builder.addHeader(entry.getKey(),
                            HttpManager.valueToString(entry.getValue()));
                }
            }
            builder.url(apiRequest.url);
            // Requests with neither a timeout nor multipart use the base client.
            if (client == null) {
                client = owner.factory.client;
            }
            Call call = client.newCall(builder.build());
            Object tag = apiRequest.tag;
            // The per-tag set is looked up outside the lock and created on first use.
            // requestsByKey is a WeakHashMap, so an entry can disappear once nothing else
            // references its tag; here the local apiRequest keeps the tag reachable during the
            // call.
            ConcurrentHashSet requests = (ConcurrentHashSet) owner.requestsByKey.get(tag);
            if (requests == null) {
                requests = new ConcurrentHashSet<>();
                synchronized (owner.requestsByKey) {
                    owner.requestsByKey.put(tag, requests);
                }
            }
            synchronized (requests) {
                requests.add(apiRequest);
            }
            System.currentTimeMillis();

            // Runs synchronously on the calling thread and throws IOException on failure; the
            // request is removed from requestsByKey afterwards.
            try {
                return call.execute();
            } finally {
                synchronized (owner.requestsByKey) {
                    owner.requestsByKey.remove(tag);
                }
            }
        }
    }
}
