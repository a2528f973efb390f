package com.ximalaya.ting.android.adsdk.bridge.httpclient;

/** A callback that is told on the network thread instead of the UI thread. */
public interface IHttpClientCallbackOnThread extends IHttpClientCallback {
}
