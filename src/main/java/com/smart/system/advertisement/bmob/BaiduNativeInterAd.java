/*
 * Loads one native ad through the Baidu SDK and hands it to the caller as a rendered
 * BaiduNativeBannerView. showNativeInterView checks the Activity, reports the request and starts a
 * load. The load's listener sends success to onAdsLoaded and sends both failure callbacks straight
 * to reportLoadResult and onAdFailed. Only the first response is rendered, the result reaches the
 * caller through the AdDisplayListener, and the lifecycle hooks only log.
 */
package com.smart.system.advertisement.bmob;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.baidu.view.BaiduNativeBannerView;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.List;

/**
 * 百度bmob 信息流广告
 */
public class BaiduNativeInterAd extends AdProvider {
    private static final String TAG = "BMobNativeInterAd";

    /**
     * Created on the first call and reused, so later calls keep the first call's partnerPosId.
     */
    private BaiduNativeManager nativeManager;

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause -->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy -->");
    }

    /**
     * Fire-and-forget interstitial-style native load. Every outcome reaches the listener:
     * onAdLoaded on success, onAdFailed on failure or when the activity is gone.
     */
    public void showNativeInterView(final Context context, final String placeName, AdConfigData adConfig, final JJAdManager.AdDisplayListener adDisplayListener) {
        AdLog.debug(TAG, "showNativeInterView ->");
        // The SDK placement comes from the config, while placeName is the id passed to reports and
        // the view.
        final String adPlaceId = adConfig.partnerPosId;
        AdLog.debug(TAG, "adPlaceId= " + adPlaceId);
        // Built with the context passed in, which may be an Activity.
        if (nativeManager == null) {
            nativeManager = new BaiduNativeManager(context, adPlaceId);
        }
        if (nativeManager == null) {
            AdLog.debug(TAG, "BaiduNativeManager is null");
            if (adDisplayListener != null) {
                adDisplayListener.onAdFailed(adConfig,"0","isDestory");
            }
            return;
        }

        // Only an Activity context is checked; a destroyed one fails with code "0" before any
        // request is reported.
        if (context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity) context)) {
                if (adDisplayListener != null) {
                    adDisplayListener.onAdFailed(adConfig,"0","isDestory");
                }
                return;
            }
        }

        // Report code 3, the same code the banner and reward providers use for a load that is
        // shown at once.
        AdReporter.reportRequest(context,adConfig,placeName, 3);

        markRequestStart();
        // The anonymous listener captures this call's arguments, so overlapping calls each report
        // to their own listener.
        nativeManager.loadFeedAd(null, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onLpClosed() {
                AdLog.debug(TAG, "onLpClosed ->");
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {

                AdLog.debug(TAG, "onNativeLoad ->");
                onAdsLoaded(context, placeName, adConfig, list, adDisplayListener);
            }

            @Override
            public void onNativeFail(int reason, String msg) {
                AdLog.debug(TAG, String.format("onLoadFail -> code= %s, msg= %s",
                        reason, msg));
                // Failure and no-ad results are reported with the SDK's code and forwarded to the
                // listener unchanged.
                AdReporter.reportLoadResult(context,adConfig,placeName, false, reason, msg, getRequestCost());
                if (adDisplayListener != null) {
                    adDisplayListener.onAdFailed(adConfig,String.valueOf(reason),msg);
                }
            }

            @Override
            public void onVideoDownloadSuccess() {
                AdLog.debug(TAG, "onVideoDownloadSuccess ->");
            }

            @Override
            public void onVideoDownloadFailed() {
                AdLog.debug(TAG, "onVideoDownloadFailed ->");
            }

            @Override
            public void onNoAd(int errorCode, String msg) {
                AdLog.debug(TAG, String.format("onNoAd -> code= %s, msg= %s", errorCode, msg));
                AdReporter.reportLoadResult(context,adConfig,placeName, false, errorCode, msg, getRequestCost());
                if (adDisplayListener != null) {
                    adDisplayListener.onAdFailed(adConfig,String.valueOf(errorCode),msg);
                }
            }
        });
        AdLog.debug(TAG, "showNativeInterView -> start load");
    }

    /**
     * Turns the SDK result into one report and one listener call: failure for an empty list or a
     * failed render, success otherwise.
     */
    private void onAdsLoaded(Context context, String placeName, AdConfigData adConfig,
            List<NativeResponse> bMobNativeAdDatas, JJAdManager.AdDisplayListener adDisplayListener) {
        AdLog.debug(TAG, "renderView ->");
        if (bMobNativeAdDatas == null || bMobNativeAdDatas.isEmpty()) {
            AdLog.debug(TAG, "load success, ad datas empty.");
            AdReporter.reportLoadResult(context,adConfig,placeName, false, "0", "nativeAdDatas.isEmpty", getRequestCost());
            if (adDisplayListener != null) {
                adDisplayListener.onAdFailed(adConfig,"0","nativeAdDatas.isEmpty");
            }
            return;
        }
        AdLog.debug(TAG, "renderView ad num= " + bMobNativeAdDatas.size());
        // Any further responses in the list are ignored.
        NativeResponse bMobNativeAdData = bMobNativeAdDatas.get(0);
        // A null return from renderAd is handled below as a failure with code 0.
        BaiduNativeBannerView bMobNativeBannerView = new BaiduNativeBannerView(context,adConfig,placeName,adDisplayListener).renderAd(bMobNativeAdData);
        if (bMobNativeBannerView == null) {
            AdLog.debug(TAG, "renderView fail ->");
            AdReporter.reportLoadResult(context,adConfig,placeName, false, "0", "bMobInter == null", getRequestCost());
            if (adDisplayListener != null) {
                adDisplayListener.onAdFailed(adConfig,"0","bMobInter == null");
            }
            return;
        }

        AdLog.debug(TAG, "renderView success ->");
        // Success is reported only after rendering succeeds, not when the SDK returns data.
        AdReporter.reportLoadResult(context,adConfig,placeName, true, "0", "success", getRequestCost());
        if (adDisplayListener != null) {
            adDisplayListener.onAdLoaded(bMobNativeBannerView);
        }
    }
}
