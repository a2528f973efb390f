/*
 * Loads an interstitial through the SDK's InterstitialAd and shows it as soon as the SDK reports
 * it ready, after delivering an AdBaseView carrying the config through the shared delivery path. A
 * provider holds one SDK interstitial, and each load destroys the previous one first. SDK
 * callbacks become reports, display listener calls and a recorded exposure.
 */
package com.smart.system.advertisement.oppo;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.stats.exposure.AdExposureStats;

public class OppoExpressInterAd extends AdProvider {
    private static final String TAG = "d";
    private boolean autoShow = true;
    private InterstitialAd interstitialAd;
    public OppoExpressInterAd(Context context) {
        AdLog.debug(TAG, "TTExpressInterAd");
    }

    public void loadExpressInterAd(final Activity activity, final String fromId, final AdConfigData data, final JJAdManager.AdDisplayListener displayListener, final AdPosition adPosition) {
        AdLog.debug(TAG, "loadExpressInterAd ->");
        // A destroyed Activity is reported as a load failure with code 0 and tells the listener,
        // before any request is reported.
        boolean isDestroyed = JJAdManager.isDestroy(activity);

        if (isDestroyed) {
            AdReporter.reportLoadResult(activity, data, fromId, false, 0, "isDestory", getRequestCost());
            if (displayListener != null) {
                displayListener.onAdFailed(data, "0", "isDestory");
            }
            return;
        }
        // The previous interstitial is destroyed before a new one is built for data.partnerPosId,
        // and the request is reported with tag 3.
        releaseAd();
        AdReporter.reportRequest(activity, data, fromId, 3);
       interstitialAd = new InterstitialAd(activity, data.partnerPosId);

        interstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdReady() {
                AdReporter.reportLoadResult(activity, data, fromId, true, 0, "success", getRequestCost());
                AdLog.debug(TAG, "onAdReady -->");
                // This view carries only the config and fromId and is set not to use the cache;
                // the ad content comes from showAd below.
                AdBaseView view = new AdBaseView<>(activity);
                view.setAdConfigData(data);
                view.setFromId(fromId);
                view.setUseCache(false);
                AdRequest adRequest = new AdRequest.AdRequestBuilder()
                        .setAdConfigData(data)
                        .setPosId(fromId)
                        .setAdPosition(adPosition)
                        .setDisplayListener(displayListener)
                        .build();
                // Delivery happens before showAd, so the listener hears of the load before the
                // exposure callback.
                deliverAd(activity, adRequest, false, view, null, false, false);
                if(interstitialAd != null){
                    interstitialAd.showAd();
                }

            }

            @Override
            public void onAdShow() {
                AdLog.debug(TAG, "onAdShow -->");
                AdReporter.reportExposure(activity, data, fromId);
                if (displayListener != null) {
                    displayListener.onAdExposure();
                }
                // The exposure is recorded per adId and partnerPosId using the application
                // context.
                AdExposureStats.getInstance(activity.getApplicationContext()).recordShow(data.adId, data.partnerPosId);

            }

            @Override
            public void onAdClose() {
                AdLog.debug(TAG, "onAdClose -->");
                if (displayListener != null) {
                    displayListener.onAdDismissed();
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                AdLog.debug(TAG, "onAdFailed -->" + code + msg);
                // The numeric code goes to both the report and the listener as a string.
                AdReporter.reportLoadResult(activity, data, fromId, false, String.valueOf(code), msg, getRequestCost());
                if (displayListener != null) {
                    displayListener.onAdFailed(data, String.valueOf(code), msg);
                }
            }

            @Override
            public void onAdClick() {
                AdLog.debug(TAG, "onAdClicked -->");
                AdReporter.reportClick(activity, data, fromId);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        // Frees the SDK interstitial; the field still points to it until the next load's releaseAd
        // clears it.
        if(interstitialAd != null){
            interstitialAd.destroyAd();
        }
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");
    }

    /** Drops the ad of an earlier load before a new one starts. */
    private void releaseAd() {
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
            interstitialAd = null;
        }
    }
}
