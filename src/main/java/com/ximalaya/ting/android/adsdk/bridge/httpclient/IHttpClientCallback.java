package com.ximalaya.ting.android.adsdk.bridge.httpclient;

/** The result of an asynchronous request, told on the UI thread. */
public interface IHttpClientCallback {
    void onResponse(XmHttpResponse response);

    /**
     * Gets the failed request, so one callback can serve several requests.
     */
    void onFailure(XmHttpRequest request, Exception e);
}
