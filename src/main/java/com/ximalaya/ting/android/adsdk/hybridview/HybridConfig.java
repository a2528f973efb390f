/*
 * Contract for the timeout, host extraction, authorisation key and resume and pause hooks.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

public interface HybridConfig {

    int getTimeout();

    String getHost(String url);

    String getCheckUrl(String url);

    void onResume();

    void onPause();
}
