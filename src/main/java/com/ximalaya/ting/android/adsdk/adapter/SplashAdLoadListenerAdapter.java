/*
 * Abstract base for splash ad load listeners, bound to an ISplashAd type, that requires subclasses
 * to implement onSplashLoad.
 */
package com.ximalaya.ting.android.adsdk.adapter;

import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;

/**
 * @Description 开屏广告加载回调方法的封装实现
 */
public abstract class SplashAdLoadListenerAdapter<T extends ISplashAd> implements ISplashAdLoadListener<T> {

    public abstract void onSplashLoad();

    private static void resetDefaults() {
    }
}
