/*
 * Contract that each mediation adapter fulfils. An adapter is initialized with its typed
 * parameters, then asked for native ads, which come back as K items, or splash ads, which come
 * back as S views, each through a listener. It also reports its adapter version, its SDK version
 * and a mediation type number. @Keep stops code shrinking from removing or renaming the interface,
 * which SDKManagerRegistry depends on when it creates adapters by class name through reflection.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.sdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.adapter.base.AbstractSplashAdView;
import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;
import com.ximalaya.ting.android.adsdk.external.mediation.IInitParams;

@Keep
public interface ISDKManager<T extends IInitParams, K extends AdItem, S extends AbstractSplashAdView> {

    /**
     * 初始化三方SDK
     *
     * @param context context
     * @param initParams 初始化参数
     * @param createShellContext 是否创建壳Context
     */
    void init(Context context, @NonNull T initParams, boolean createShellContext);

    /**
     * 请求信息流广告
     */
    void loadNativeAd(Context appContext, XmLoadAdParams params,
                      INativeAdLoadListener<K> nativeAdLoadListener);

    /**
     * 请求开屏广告
     */
    void loadSplashAd(Activity activity, XmSplashAdParams adParams,
                      ISplashAdLoadListener<S> splashAdLoadListener);

    /**
     * 获取 适配层 适配的广告源版本号
     */
    String getAdapterVersion();

    /**
     * 获取当前 渠道 SDK 版本号
     */
    String getMediationVersion();

    /**
     * 获取当前初始化的媒体类型
     */
    int getMediationType();
}
