/*
 * Creates ApiRequestBuilders owned by this manager and holds, per request tag, the set of requests
 * that ApiRequest.execute registers and removes during a call. The factory must be assigned before
 * any request is executed.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;

public class HttpManager<T extends ApiRequest> {

    /**
     * WeakHashMap has no locking of its own. ApiRequest.execute synchronizes on this map for put
     * and remove, but its get runs unlocked.
     */
    public final Map<Object, ConcurrentHashSet<T>> requestsByKey = new WeakHashMap<>();

    public static final MediaType JSON = MediaType.parse("application/json");
    public static final MediaType MULTIPART = MediaType.parse("multipart/form-data");
    public ClientFactory factory;

    /**
     * A new builder's baseUrl is always empty, so the outer check always passes, and baseUrl ends
     * up equal to url in either branch.
     */
    public ApiRequest.ApiRequestBuilder newRequest(String url){
        ApiRequest.ApiRequestBuilder builder = new ApiRequest.ApiRequestBuilder(this);
        if (TextUtils.isEmpty(builder.baseUrl)) {
            if (!url.startsWith("http")) {
                builder.baseUrl = "" + url;
            } else {
                builder.baseUrl = url;
            }
        }
        builder.url = url;
        return builder;
    }


    public static String valueToString(Object val) {
        return val == null ? "" : val.toString();
    }

    /**
     * Holder idiom: INSTANCE is created on first access, and its factory stays null until
     * assigned.
     */
    public static final class HttpManagerHolder {
        public static final HttpManager INSTANCE = new HttpManager();
    }

    public HttpManager() {
        Map<Object, ConcurrentHashSet<ApiRequest>> requestsByKey = new ConcurrentHashMap<>();
        Executor executor = Executors.newCachedThreadPool();
    }
}
