/*
 * Per-request cache settings read by RequestExecutor: enabled with IMMEDIATELY mode delivers a
 * fresh stored response before the network call, noStore stops saving responses, and
 * responseChecker decides whether a network response repeats the cache.
 */
package com.ximalaya.ting.httpclient;

import java.util.Map;

/**
 * 缓存设置
 */
public class CacheConfig {
    public CacheMode mode;
    public boolean enabled;
    /**
     * Compared in milliseconds, so 60 accepts entries up to 60000 ms old.
     */
    public long maxAgeSeconds;
    //不保存缓存
    public boolean noStore;
    public boolean forceRefresh;
    public CacheChecker cacheChecker;
    public ResponseChecker responseChecker;

    public enum CacheMode {
        ON_ERROR,
        //有缓存会优先加载缓存，再进行网络请求
        IMMEDIATELY
    }

    /**
     * 缓存校验，可以根据当前请求的参数与当前缓存的参数
     */
    public static class CacheChecker {

        public boolean check(Map<String, ?> rParams, Map<String, String> rHeaders, Map<String, ?> cParams, Map<String, String> cHeaders) {
            throw null;
        }
    }

    /**
     * 服务器返回数据的校验，可以根据响应头与缓存头校验数据
     */
    public static class ResponseChecker {
        public boolean check(Map<String, ?> headers, Map<String, String> cacheHeaders) {
            throw null;
        }
    }
}
