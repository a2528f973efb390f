/*
 * Entry point the host uses to drive the SDK. init takes an SDKConfig. Splash ads are then loaded,
 * preloaded or wrapped in a BaseFragment, and native and feed ads are loaded with XmLoadAdParams,
 * each load answering through its own listener. updateOKHttp accepts the client as Object.
 */
package com.ximalaya.ting.android.adsdk.external;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.adsdk.external.fragment.BaseFragment;

/**
 * sdk 加载接口
 */
public interface IProvider {
    void init(Context context, SDKConfig config);

    /**
     * 更新 OkHttp 客户端
     */
    void updateOKHttp(Object client);

    /**
     * The result arrives through onSplashAdLoad, which is allowed to deliver null.
     */
    void loadSplashAd(Activity activity, XmSplashAdParams params, ISplashAdLoadListener<ISplashAd> splashAdLoadListener);

    void preloadSplashAd(Activity activity, XmSplashAdParams params);

    BaseFragment getSplashAdFragment(XmSplashFragmentAdParams splashAd);

    /**
     * 加载原生广告
     */
    void loadNativeAd(Context context, XmLoadAdParams xmLoadAdParam, INativeAdLoadListener<INativeAd> nativeAdLoadListener);

    /**
     * 加载信息流广告
     */
    void loadFeedAd(Context context, XmLoadAdParams xmLoadAdParams, INativeAdLoadListener<INativeAd> feedAdListener);
}
