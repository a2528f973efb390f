package com.ximalaya.ting.android.adsdk.hybridview.lifecycle;

import com.ximalaya.ting.android.adsdk.hybridview.view.HybridHost;

/**
 * Hybrid中页面的生命周期接口。
 */

public interface PageLifecycle {

    /**
     * 页面创建时的回调。
     */
    void onPageCreate();

    /**
     * Gives the listener the host page so it can set itself up; no comment states when this is
     * called relative to onPageCreate.
     */
    void onPageConfigure(HybridHost host);

    /**
     * 页面进入Started状态时的回调。
     */
    void onPageStart();

    /**
     * 页面进入Resumed状态时的回调。
     */
    void onPageResume();

    /**
     * 页面进入Paused状态时的回调。
     */
    void onPagePause();

    /**
     * 页面销毁时的回调。
     */
    void onPageDestroy();
}
