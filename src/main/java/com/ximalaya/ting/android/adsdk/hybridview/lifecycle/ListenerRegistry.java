package com.ximalaya.ting.android.adsdk.hybridview.lifecycle;

/**
 * 注册页面生命周期监听器的接口。
 */

public interface ListenerRegistry {

    /**
     * 注册页面生命周期监听器。
     *
     * @param listener 页面生命周期监听器。
     */
    void addLifecycleListener(PageLifecycle listener);

    /**
     * 移除页面生命周期监听器。
     *
     * @param listener 页面生命周期监听器。
     */
    void removeLifecycleListener(PageLifecycle listener);
}
