package com.ximalaya.ting.android.adsdk.hybridview.lifecycle;

import com.ximalaya.ting.android.adsdk.hybridview.view.HybridHost;

/**
 * Hybrid中页面的生命周期接口。
 */

public interface PageLifecycle {

    /**
     * 页面创建时的回调。
     */
    void onCreate();

    /**
     * Gives the listener the host page so it can set itself up; the host calls it when its
     * loading view hides.
     */
    void onReset(HybridHost host);

    /**
     * 页面进入Resumed状态时的回调。
     */
    void onResume();

    /**
     * 页面进入Paused状态时的回调。
     */
    void onPause();

    /**
     * 页面进入Stopped状态时的回调。
     */
    void onStop();

    /**
     * 页面销毁时的回调。
     */
    void onDestroy();
}
