package com.ximalaya.ting.android.adsdk.bridge.httpclient;

/** An HTTP client of the SDK: DefaultHttpClient, XmOkHttpClient and the proxy over them. */
public interface IXmHttpClientService {
    /**
     * The callback's thread depends on its type: an IHttpClientCallbackOnThread is told on the
     * network thread.
     */
    void requestAsync(XmHttpRequest request, IHttpClientCallback callback) throws Exception;

    /**
     * Blocks the calling thread, as requestSync does.
     */
    String requestStringResult(XmHttpRequest request) throws Exception;

    XmHttpResponse requestSync(XmHttpRequest request) throws Exception;
}
