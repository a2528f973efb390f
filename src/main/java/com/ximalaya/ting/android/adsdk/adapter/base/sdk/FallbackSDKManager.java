/*
 * Adapter used when no real mediation manager could be created. Its init does nothing, and each
 * load request fails at once through sendErrorCallback with code 10000, so the caller still gets a
 * callback instead of no answer.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.sdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;
import com.ximalaya.ting.android.adsdk.external.mediation.IInitParams;

/**
 * 兜底流量Mediation,不做初始化
 */
public final class FallbackSDKManager extends BaseSDKManager {
    /**
     * Empty because no load in this class ever reaches an ad SDK, so there is nothing to set up.
     */
    @Override
    public final void init(Context context, @NonNull IInitParams initParams,
                           boolean createShellContext) {

    }

    @Override
    public final void loadNativeAd(Context appContext, final XmLoadAdParams params,
                                   final INativeAdLoadListener nativeAdLoadListener) {
        sendErrorCallback(10000, nativeAdLoadListener);
    }


    @Override
    public final void loadSplashAd(Activity activity, final XmSplashAdParams adParams,
                                   final ISplashAdLoadListener splashAdLoadListener) {
        sendErrorCallback(10000, splashAdLoadListener);
    }

    @Override
    public final String getAdapterVersion() {
        return "1.2.7";
    }

    @Override
    public final String getMediationVersion() {
        return "1.2.7";
    }

    /**
     * -1 lies outside the types 1 to 4 that SDKManagerRegistry maps to real adapters, which marks
     * this manager as the fallback.
     */
    @Override
    public final int getMediationType() {
        return -1;
    }

}
