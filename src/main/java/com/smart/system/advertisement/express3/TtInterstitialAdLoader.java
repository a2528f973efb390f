/*
 * Loads a mediated interstitial ad through TTMediationAdSdk for one ad slot and shows it as soon
 * as it is ready, reporting each stage to AdReporter and to the caller's display listener.
 * loadInterstitialAd checks the activity and config, then stores the request arguments in fields.
 * It either loads at once or waits for the SDK config callback, which replays the load from those
 * stored fields. loadInterstitial sizes the slot and creates the TTInterstitialAd; on load success
 * it attaches interstitialListener and calls showAd, and that listener handles clicks, exposures,
 * closing and show failures. onDestroy unregisters the callback, destroys the ad and clears the
 * stored activity, which the callbacks check before reporting.
 */
package com.smart.system.advertisement.express3;

import android.app.Activity;
import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.interstitial.TTInterstitialAd;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdListener;
import com.bytedance.msdk.api.interstitial.TTInterstitialAdLoadCallback;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;
import com.smart.system.advertisement.stats.exposure.AdExposureStats;

public class TtInterstitialAdLoader extends AdProvider {
    private final static String LOG_TAG = "f";
    private AdPosition adPosition;
    private String adId;
    private AdConfigData adConfig;
    private Activity activity;
    private JJAdManager.AdDisplayListener adListener;

    public TtInterstitialAdLoader(Context context) {
        AdLog.debug(LOG_TAG, "TTGroInteractionExpressAd");
        this.isDestroyed = false;
    }

    private boolean isDestroyed;
    private TTInterstitialAd ttInterstitialAd;
    /**
     * Registered only when the SDK config is not yet loaded. On configLoad it reads the fields
     * saved by the latest loadInterstitialAd call, not that call's arguments, and loads nothing
     * once onDestroy has cleared the activity.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            AdLog.debug(LOG_TAG, "load ad 在config 回调中加载广告");
            if(activity == null){
                return;
            }
            loadInterstitial(activity, adId, adConfig, adListener, adPosition);
        }
    };
    //插屏广告展示监听器
    TTInterstitialAdListener interstitialListener = new TTInterstitialAdListener() {
        @Override
        public void onAdLeftApplication() {
            //广告离开应用程序时调用
            AdLog.debug(LOG_TAG, "onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            //广告打开时调用
            AdLog.debug(LOG_TAG, "onAdOpened");
        }

        @Override
        public void onInterstitialAdClick() {
            //广告点击时调用
            AdLog.debug(LOG_TAG, "onInterstitialAdClick");
            if(activity != null){
                AdReporter.reportClick(activity, adConfig, adId);
            }
        }

        @Override
        public void onInterstitialClosed() {
            //插屏广告关闭回调
            AdLog.debug(LOG_TAG, "onInterstitialClosed");
            if (adListener != null) {
                // Closing is passed to the caller as onAdExpired; there is no separate close event
                // on this listener.
                adListener.onAdExpired();
            }
        }

        @Override
        public void onInterstitialShow() {
            //广告展示时调用
            AdLog.debug(LOG_TAG, "onInterstitialShow");
            if(activity != null){
                AdReporter.reportExposure(activity, adConfig, adId);
            }
            // Records a show count keyed by the config's ad id and partner position id, in
            // addition to the exposure report above.
            AdExposureStats.getInstance(activity).recordShow(adConfig.adId,adConfig.partnerPosId);
        }

        @Override
        public void onInterstitialShowFail(AdError adError) {
            //广告展示失败时调用
            if(activity == null){
                return;
            }
            // A show failure is passed to the caller as a failure; no new request is made.
            if (adListener != null) {
                adListener.onAdFailed(adConfig, String.valueOf(adError.code), adError.message);
            }
        }
    };

    /**
     * 发起穿山甲插屏广告请求
     */
    public void loadInterstitialAd(final Activity activity, final String adId, final AdConfigData adConfig, JJAdManager.AdDisplayListener listener, AdPosition adPosition) {
        // An activity that is being destroyed fails the request at once with code "0", before any
        // field is stored.
        if (activity instanceof Activity && JJAdManager.isDestroy(activity)) {
            if (listener != null) {
                listener.onAdFailed(adConfig, "0", "isDestory");
            }
            return;
        }

        // When immedidateReturn is 1 the request fails at once with code 50000, since this loader
        // keeps no cached ad to hand back; nothing is requested.
        if(adConfig.immedidateReturn == 1){
            if (listener != null) {
                listener.onAdFailed(adConfig, "50000", "There is no cache，immedidateReturn");
            }
            return;
        }

        // These fields must be set before registerConfigCallback, because configCallback and
        // interstitialListener read them later.
        this.activity = activity;
        this.adId = adId;
        this.adConfig = adConfig;
        this.adListener = listener;
        this.adPosition = adPosition;

        if (TTMediationAdSdk.configLoadSuccess()) {
            AdLog.debug(LOG_TAG, "load ad 当前config配置存在，直接加载广告");
            loadInterstitial(activity, adId, adConfig, listener, adPosition);
        } else {
            AdLog.debug(LOG_TAG, "load ad 当前config配置不存在，正在请求config配置....");
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }

    }

    private void loadInterstitial(final Activity activity, final String adId, final AdConfigData adConfig, JJAdManager.AdDisplayListener listener, AdPosition adPosition) {

        // The request is reported before the destroy check, so an attempt that fails right away
        // still counts as a request.
        AdReporter.reportRequest(activity, adConfig, adId, 3);

        if (activity != null && activity instanceof Activity && JJAdManager.isDestroy(activity)) {
            AdReporter.reportLoadResult(activity, adConfig, adId, false, 0, "isDestory", getRequestCost());
            if (listener != null) {
                listener.onAdFailed(adConfig, "0", "isDestory");
            }
            return;
        }
        // An explicit width or height in adPosition wins. Otherwise the width is 80% of the
        // shorter screen side converted to dp, and the height is 1.5 times the width. For example,
        // a 1080 px short side gives 864 px; if that converts to 288 dp, the height becomes 432
        // dp.
        int widthDp = 0;
        int heightDp = 0;
        if (adPosition.getWidth() != 0) {
            widthDp = adPosition.getWidth();
        } else {
            widthDp = DensityUtils.px2dp(activity, (float) (getMinScreenSize(activity) * 0.8));
        }

        if (adPosition.getHeight() != 0) {
            heightDp = adPosition.getHeight();
        } else {
            heightDp = (int) (widthDp * 1.5f);
        }

        AdLog.debug(LOG_TAG, "loadExpressInterAd ->" + "w=" + widthDp +"h="+heightDp);
        // The start time is taken here so that getRequestCost in the load callbacks measures only
        // the SDK load.
        markRequestStart();
        ttInterstitialAd = new TTInterstitialAd(activity, adConfig.partnerPosId);

        TTVideoOption videoOption = VideoOptionFactory.create();
        AdSlot adSlot = new AdSlot.Builder()
                .setAdStyleType(1)
                .setTTVideoOption(videoOption)
                .setImageAdSize(widthDp, heightDp)
                .build();
        ttInterstitialAd.loadAd(adSlot, new TTInterstitialAdLoadCallback() {
            @Override
            public void onInterstitialLoad() {
                //广告加载成功后展示
                if(activity == null){
                    return;
                }
                AdLog.debug(LOG_TAG, "load interaction ad success ! ");
                if (ttInterstitialAd != null) {
                    AdLog.debug(LOG_TAG, "ad load infos: " + String.valueOf(ttInterstitialAd.getAdLoadInfoList()));
                }
                // An ad that is not ready ends the callback with no load report and no listener
                // call.
                if (ttInterstitialAd == null || !ttInterstitialAd.isReady()) {
                    return;
                }
                AdReporter.reportLoadResult(activity, adConfig, adId, true, 0, "success", getRequestCost());
                if (listener != null) {
                    // onAdLoaded is signalled before showAd is called, with no view because the SDK
                    // shows the interstitial itself.
                    listener.onAdLoaded(null);
                }
                // The listener is set before showAd so that the show and click events of this
                // display reach it.
                ttInterstitialAd.setTTAdInterstitialListener(interstitialListener);
                ttInterstitialAd.showAd(activity);

                AdLog.debug(LOG_TAG,"adNetworkPlatformId: "+ttInterstitialAd.getAdNetworkPlatformId()
                        + "   adNetworkRitId："+ttInterstitialAd.getAdNetworkRitId()
                        + "   preEcpm: " + ttInterstitialAd.getPreEcpm());
            }

            //ad加载失败回调
            @Override
            public void onInterstitialLoadFail(AdError error) {
                AdLog.debug(LOG_TAG, "load interaction ad error : " + error.code + ", " + error.message);
                if (ttInterstitialAd != null) {
                    AdLog.debug(LOG_TAG, "ad load infos: " + String.valueOf(ttInterstitialAd.getAdLoadInfoList()));
                }
                if(activity != null){
                    // The SDK's error code and message go both to the report and to the listener.
                    AdReporter.reportLoadResult(activity, adConfig, adId, false, error.code, error.message, getRequestCost());
                }
                if (listener != null) {
                    listener.onAdFailed(adConfig, String.valueOf(error.code), error.message);
                }
            }
        });

    }


    private int getMinScreenSize(Context context) {
        // Using the shorter side gives the same default width in portrait and in landscape.
        int minSize = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        AdLog.debug(LOG_TAG,"min width = "+minSize);
        return minSize;
    }

    @Override
    public void onResume() {
        AdLog.debug(LOG_TAG,"onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug(LOG_TAG,"onPause ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(LOG_TAG, "onDestroy ->");
        this.isDestroyed = true;
        // Unregistering stops a late config load from starting a request after destruction.
        // Statistics are uploaded through the application context before the activity reference is
        // dropped.
        TTMediationAdSdk.unregisterConfigCallback(configCallback);
        if (ttInterstitialAd != null) {
            ttInterstitialAd.destroy();
        }

        if (activity != null) {
            UploadStatisticsManager.getInstance(activity.getApplicationContext()).uploadIfNeeded();
        }
        activity = null;
    }
}
