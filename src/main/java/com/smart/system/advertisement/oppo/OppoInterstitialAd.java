/*
 * Loads an interstitial video ad through the heytap mobad SDK and shows it as soon as the SDK
 * reports it ready. loadInterstitialAd fails at once on a destroyed activity. Otherwise it marks
 * the request start, reports the request, builds an InterstitialVideoAd and starts loading it. The
 * ad's listener passes load failure, readiness, click, exposure and close events to AdReporter and
 * to the caller's AdDisplayListener. On readiness an AdBaseView and AdRequest are handed to
 * deliverAd before showAd is called, and the ad object stays in a field so onDestroy can release
 * it.
 */
package com.smart.system.advertisement.oppo;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.stats.exposure.AdExposureStats;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

/**
 * OPPO SDK 插屏广告
 */
public class OppoInterstitialAd extends AdProvider{

    private static final String logTag = "g";
    private boolean ready = true;

    /**
     * Holds the SDK ad from the most recent load; a later load replaces it, and onDestroy releases
     * only the one held here.
     */
    private InterstitialVideoAd interstitialAd;

    public OppoInterstitialAd(Context context) {
        AdLog.debug(logTag, "TTExpressInterAd");
    }

    /**
     * 加载OPPO插屏广告
     *
     * @param activity
     * @param posId
     * @param config
     * @param callback
     */
    public void loadInterstitialAd(final Activity activity, final String posId,
                                        final AdConfigData config,
                                        final JJAdManager.AdDisplayListener callback,
                                        final AdPosition position) {
        AdLog.debug(logTag, "loadExpressInterAd ->");

        // No SDK object is created for a destroyed activity: the report and the callback both
        // carry code 0 and reason "isDestory", and the method returns before any request is
        // reported.
        if (JJAdManager.isDestroy(activity)) {
            AdReporter.reportLoadResult(activity, config, posId, false, 0, "isDestory", getRequestCost());
            if (callback != null) {
                callback.onAdFailed(config, "0", "isDestory");
            }
            return;
        }

        // The start time is marked after the destroyed check; getRequestCost in the callbacks
        // measures from here.
        markRequestStart();
        // The request is always reported with type 3, before the SDK ad is built.
        AdReporter.reportRequest(activity, config, posId, 3);

        // The anonymous listener captures this call's final arguments, so every callback reports
        // against this load's posId, config and callback; only config.partnerPosId goes to the
        // SDK, while posId is used for reports and the delivered view.
        interstitialAd = new InterstitialVideoAd(activity, config.partnerPosId, new IInterstitialVideoAdListener() {
            @Override
            public void onAdFailed(int code, String message) {
                AdLog.debug(logTag, "onAdFailed -->" + code + message);
                // The SDK's numeric code is turned into a string for both the report and the
                // caller, for example code 5 becomes "5".
                AdReporter.reportLoadResult(activity, config, posId, false, String.valueOf(code), message, getRequestCost());
                if (callback != null) {
                    callback.onAdFailed(config, String.valueOf(code), message);
                }
            }

            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdReady() {
                // Success is reported before any view work, so the cost measured from
                // markRequestStart covers only the SDK load.
                AdReporter.reportLoadResult(activity, config, posId, true, 0, "success", getRequestCost());
                AdLog.debug(logTag, "onAdReady -->");
                AdBaseView adView = new AdBaseView(activity);
                adView.setAdConfigData(config);
                adView.setFromId(posId);
                adView.setUseCache(false);

                // The request handed to deliverAd carries this load's config, posId, position and
                // display listener.
                AdRequest adRequest = new AdRequest.AdRequestBuilder()
                        .setAdConfigData(config)
                        .setPosId(posId)
                        .setAdPosition(position)
                        .setDisplayListener(callback)
                        .build();

                // The ad is delivered before showAd, and showing happens inside the ready
                // callback, so the caller never has to trigger display itself.
                deliverAd(activity, adRequest, false, adView, null, false, false);
                if(interstitialAd != null){
                    interstitialAd.showAd();
                }
            }

            @Override
            public void onAdClick() {
                AdLog.debug(logTag, "onAdClicked -->");
                AdReporter.reportClick(activity, config, posId);
            }

            @Override
            public void onAdShow() {
                AdLog.debug(logTag, "onAdShow -->");
                // Exposure is counted here rather than on readiness, so an ad that loads but never
                // appears produces no exposure report or onAdExposure call.
                AdReporter.reportExposure(activity, config, posId);
                if (callback != null) {
                    callback.onAdExposure();
                }

                //展现上报
                AdExposureStats.getInstance(activity.getApplicationContext()).recordShow(config.adId, config.partnerPosId);

            }

            @Override
            public void onVideoPlayComplete() {

            }

            @Override
            public void onAdClose() {
                AdLog.debug(logTag, "onAdClose -->");
                if (callback != null) {
                    // The SDK object is not released on close; it stays in the field until
                    // onDestroy.
                    callback.onAdDismissed();
                }
            }
        });
        interstitialAd.loadAd();

    }

    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(logTag, "onDestroy ->");
        // The null check covers an instance destroyed before any load, or one whose load returned
        // early on a destroyed activity.
        if(interstitialAd != null){
            interstitialAd.destroyAd();
        }

    }
}
