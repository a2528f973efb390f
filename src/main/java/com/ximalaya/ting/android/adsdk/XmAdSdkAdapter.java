/*
 * Connects a mediation layer's SDK-manager contract to the ad SDK. init unwraps the mediation
 * parameters and hands them to the SDK singleton. loadNativeAd checks its input, sends an
 * asynchronous request through AdRequestManager, and turns the response into listener callbacks.
 * Each request's start time is taken before the call so the event dispatcher can report timing on
 * success and on failure. Results go either as the raw response to a NativeAdLoadListenerAdapter
 * or as a list of wrapped ads to any other listener.
 */
package com.ximalaya.ting.android.adsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.adapter.NativeAdAdapter;
import com.ximalaya.ting.android.adsdk.adapter.NativeAdLoadListenerAdapter;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventDispatcher;
import com.ximalaya.ting.android.adsdk.adapter.base.sdk.BaseSDKManager;
import com.ximalaya.ting.android.adsdk.adapter.base.sdk.mediation.MediationInitParams;
import com.ximalaya.ting.android.adsdk.base.http.ResponseCallback;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;
import com.ximalaya.ting.android.adsdk.external.mediation.IInitParams;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.net.AdRequestManager;

import java.util.ArrayList;
import java.util.List;

public final class XmAdSdkAdapter extends BaseSDKManager {
    @Override
    public final void init(Context context, @NonNull IInitParams params, boolean isPrivacyControlled) {
        // The cast expects a MediationInitParams; any other IInitParams throws ClassCastException
        // here, and getExtraData must hold an SDKConfig or the second cast fails.
        MediationInitParams initParams = (MediationInitParams)params;
        XmAdSdk.InstanceHolder.getInstance().init(context, initParams.getMediationName(), (SDKConfig)initParams.getExtraData());
    }

    @Override
    public final void loadNativeAd(Context context, final XmLoadAdParams loadAdParams, final INativeAdLoadListener adLoadListener) {
        // A missing context, missing params or empty slot id reports 10001 at once and sends no
        // request.
        if (context == null || loadAdParams == null
                || TextUtils.isEmpty(loadAdParams.getSlotId())) {
            sendErrorCallback(10001, adLoadListener);
            return;
        }

        // Taken before the request so both callbacks below report against the same start time.
        final long startTime = System.currentTimeMillis();
        AdRequestManager.loadAd(loadAdParams.getSlotId(), loadAdParams.getRequestParams(), new ResponseCallback<AdResponse> () {
            @Override
            public final void onSuccess(@Nullable AdResponse response) {
                // The event is dispatched before the response is checked, so null or empty
                // responses are reported too.
                AdEventDispatcher.SingletonHolder.getInstance().onAdEvent(startTime, response, loadAdParams.isGroupAd());

                // Only the first slot is read; any later entries in slotAds are ignored, and a
                // missing first slot reports 10000.
                if (response == null || AdCommonUtils.isCollectionEmpty(response.slotAds)
                        || response.slotAds.get(0) == null) {
                    sendErrorCallback(10000, adLoadListener);
                }
                else {
                    // If the listener is null and ads exist, no branch below runs and the result
                    // is dropped.
                    List<FeedAd> ads = response.slotAds.get(0).ads;
                    if (AdCommonUtils.isCollectionEmpty(ads)) {
                        sendErrorCallback(10000, adLoadListener);
                    } else if (adLoadListener instanceof NativeAdLoadListenerAdapter) {
                        ((NativeAdLoadListenerAdapter) adLoadListener).onLoadResult(response);
                    } else if (adLoadListener != null) {
                        // Ordinary listeners get each FeedAd wrapped in a NativeAdAdapter, in
                        // response order.
                        List list = new ArrayList<>();
                        for (int i = 0; i < ads.size(); i++) {
                            FeedAd ad = ads.get(i);
                            // Positions are 1-based, so the third ad gets curAdIndex 3; the FeedAd
                            // objects are changed in place before wrapping.
                            ad.curAdIndex = i + 1;
                            ad.needToRecordShowOb = loadAdParams.isNeedToRecordShowOb();
                            list.add(new NativeAdAdapter(ad));
                        }
                        adLoadListener.onNativeAdLoad(list);
                    }
                }
            }

            @Override
            public final void onFailure(int code, String info) {
                // Failure is reported to the dispatcher with the slot id, then the request's code
                // and info go to the listener unchanged.
                AdEventDispatcher.SingletonHolder.getInstance().onAdRequestFailed(startTime, loadAdParams.getSlotId());
                if (adLoadListener != null) {
                    adLoadListener.onLoadError(code, info);
                }
            }
        });
    }

    /**
     * Runs the same SDK initialization as init, but takes parameters that are already cast.
     */
    private static void initSdk(Context context, @NonNull MediationInitParams initParams) {
        XmAdSdk.InstanceHolder.getInstance().init(context, initParams.getMediationName(), (SDKConfig)initParams.getExtraData());
    }

    @Override
    public final void loadSplashAd(Activity activity, XmSplashAdParams loadAdParams, final ISplashAdLoadListener adLoadListener) {
    }

    @Override
    public final int getMediationType() {
        // Constant mediation type that this adapter reports to the base manager.
        return 3;
    }

    @Override
    public final String getMediationVersion() {
        // Mediation and adapter versions return the same literal.
        return "1.2.7";
    }

    @Override
    public final String getAdapterVersion() {
        return "1.2.7";
    }
}
