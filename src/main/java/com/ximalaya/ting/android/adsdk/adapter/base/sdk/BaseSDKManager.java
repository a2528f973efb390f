/*
 * Base class for mediation adapters that implement ISDKManager. Its static helpers pass load
 * failures and results on to listeners, and do nothing when the listener is null. The public error
 * helper goes through ErrorCallBackUtil, so a subclass such as FallbackSDKManager can report a
 * failure code in one call.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.sdk;

import com.ximalaya.ting.android.adsdk.adapter.base.AbstractSplashAdView;
import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.bridge.util.ErrorCallBackUtil;
import com.ximalaya.ting.android.adsdk.external.IBaseLoadListener;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.mediation.IInitParams;

import java.util.List;

public abstract class BaseSDKManager<T extends IInitParams, K extends AdItem, S extends AbstractSplashAdView> implements ISDKManager<T, K, S> {

    /**
     * A null listener is accepted, so callers can pass on whatever listener they received without
     * checking it first.
     */
    public static void sendErrorCallback(int errorCode, IBaseLoadListener listener) {
        if (listener == null) {
            return;
        }
        ErrorCallBackUtil.errorCallBack(listener, errorCode);
    }

    private static void sendLoadError(int errorCode, String msg, INativeAdLoadListener nativeAdLoadListener) {
        if (nativeAdLoadListener == null) {
            return;
        }
        nativeAdLoadListener.onLoadError(errorCode, msg);
    }

    private static void sendNativeAdLoaded(List sdkParses, INativeAdLoadListener adLoadListener) {
        if (adLoadListener != null) {
            adLoadListener.onNativeAdLoad(sdkParses);
        }
    }
}
