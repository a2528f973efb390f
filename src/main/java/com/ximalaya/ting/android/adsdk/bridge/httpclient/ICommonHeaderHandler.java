package com.ximalaya.ting.android.adsdk.bridge.httpclient;

import java.util.Map;

/** Gives the common headers (cookie and the like) for a request URL. */
public interface ICommonHeaderHandler {
    /**
     * The URL is passed in so that the headers can depend on the request target.
     */
    Map<String, String> getHeader(String url);
}
