/*
 * Holds the shared default timeout, which XmOkHttpClient applies in seconds.
 */
package com.ximalaya.ting.android.adsdk.bridge.httpclient;

final class HttpConstants {
    static int DEFAULT_TIMEOUT = 30;
}
