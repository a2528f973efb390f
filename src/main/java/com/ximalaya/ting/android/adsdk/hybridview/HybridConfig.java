package com.ximalaya.ting.android.adsdk.hybridview;

public interface HybridConfig {

    int getTimeout();

    String getHostFromUrl(String url);

    void onResume();

    void onPause();
}
