package com.ximalaya.ting.android.adsdk.bridge.importsdk;

/** The video proxy cache: whether a URL is cached and the local URL that serves it. */
public interface IHttpProxyCacheServer {
    /**
     * Lets a caller check the cache before choosing between the proxy URL and the original one.
     */
    boolean isCached(String url);

    String getProxyUrl(String url);
}
