/*
 * Loads a Sigmob interstitial ad for one placement and shows it as soon as it has loaded. It
 * reports the load result, exposure and clicks through AdReporter, and passes failure, load and
 * dismissal to the caller's AdDisplayListener. loadAd creates a new WindInterstitialAd, attaches a
 * listener and then starts the load; every SDK callback posts its work to the main looper. The
 * requesting flag is shared between loadAd and the callbacks, and loadAd ignores new calls until a
 * preload, load or play-start callback clears it. onDestroy destroys the current SDK ad and drops
 * the reference, which a later load-success callback then sees as null.
 */
package com.smart.system.advertisement.sigmob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.HashMap;

/**
 * desc: 插屏广告
 */
public class InterstitialAd2 extends AdProvider {
    static final String TAG = "c";

    WindInterstitialAd interstitialAd;

    boolean loaded = false;
    boolean showing = false;
    private boolean enabled = true;
    boolean requesting = false;
    private boolean destroyed = false;

    /**
     * The context argument is not kept; the SDK ad is built from the Activity passed to loadAd.
     */
    public InterstitialAd2(Context context) {
        AdLog.debug(TAG, "TTExpressInterAd");
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");

        destroyed = true;

        // Nulling the field after destroy() means a load-success callback that is still queued
        // finds interstitialAd null and skips show.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    /**
     * A call while requesting is true returns with no report and no callback. A call for a
     * destroyed activity reports a failed load and calls onAdFailed with code "0" before any SDK
     * object is made. data must be non-null, since data.partnerPosId is read.
     */
    public void loadAd(final Activity activity, final String placement, final AdConfigData data, final JJAdManager.AdDisplayListener callback, final AdPosition position) {
        AdLog.debug(TAG, "loadExpressInterAd ->");
        if (requesting) {
            AdLog.debug(TAG, "ad is requesting.");
            return;
        }
        if (JJAdManager.isDestroy(activity)) {
            String errMsg = "isDestory";
            AdReporter.reportLoadResult(activity, data, placement, false, 0, errMsg, getRequestCost());
            if (callback != null) {
                callback.onAdFailed(data, "0", errMsg);
            }
            return;
        }
        // Set before the SDK ad is created, so any loadAd call made before a callback clears it is
        // dropped.
        requesting = true;

        //开始请求计时
        markRequestStart();

        HashMap<String, Object> options = new HashMap<>();

        // Each call overwrites interstitialAd with the new instance; the callbacks and onDestroy
        // act on the latest one, not on the instance they were registered with.
        interstitialAd = new WindInterstitialAd(activity, new WindInterstitialAdRequest(data.partnerPosId, null, options));
        interstitialAd.setWindInterstitialAdListener(new WindInterstitialAdListener() {
            @Override
            public void onInterstitialAdPreLoadSuccess(final String placementId) {
                // requesting is cleared on the SDK's callback thread before posting, which frees
                // loadAd for a new request; preload success only logs, and the report and
                // onAdLoaded wait for the load-success callback.
                requesting = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onInterstitialAdPreLoadSuccess [ " + placementId + " ]");
                    }
                });
            }

            @Override
            public void onInterstitialAdPreLoadFail(final String placementId) {
                requesting = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onInterstitialAdPreLoadFail [ " + placementId + " ]");
                        // Preload failure is reported with the fixed code "100000", and the
                        // caller's onAdFailed gets the same code and message.
                        AdReporter.reportLoadResult(activity, data, placement, false, "100000", "onInterstitialAdPreLoadFail", getRequestCost());
                        if (callback != null) {
                            callback.onAdFailed(data, "100000", "onInterstitialAdPreLoadFail");
                        }
                    }
                });
            }

            @Override
            public void onInterstitialAdLoadSuccess(final String placementId) {
                requesting = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onInterstitialAdLoadSuccess [ " + placementId + " ]");
                        try {
                            // If the ad is not ready, show is skipped, but the load is still
                            // reported as a success and onAdLoaded still fires.
                            if (interstitialAd != null && interstitialAd.isReady()) {
                                interstitialAd.show(activity, null);
                            }
                            // The load report carries code 0 and, as its cost, the time since
                            // markRequestStart.
                            AdReporter.reportLoadResult(activity, data, placement, true, 0, "success", getRequestCost());
                            if (callback != null) {
                                callback.onAdLoaded(null);
                            }
                        } catch (Exception e) {
                            // An exception from show is only printed, and it skips both the
                            // success report and onAdLoaded.
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void onInterstitialAdLoadError(final WindAdError error, final String placementId) {
                requesting = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onInterstitialAdLoadError [ " + placementId + " ]" + "error=" + error);
                        // The SDK error code goes to the report as is and to onAdFailed as a
                        // decimal string, so code 5002 becomes "5002".
                        AdReporter.reportLoadResult(activity, data, placement, false, error.getErrorCode(), error.getMessage(), getRequestCost());
                        if (callback != null) {
                            callback.onAdFailed(data, String.valueOf(error.getErrorCode()), error.getMessage());
                        }
                    }
                });
            }


            @Override
            public void onInterstitialAdPlayStart(final String placementId) {
                // Play start also frees the request slot, so a new loadAd may begin while this ad
                // is on screen.
                requesting = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onInterstitialAdPlayStart [ " + placementId + " ]");
                        // Exposure is counted when playback starts, not when loading ends.
                        AdReporter.reportExposure(activity, data, placement);
                    }
                });
            }

            @Override
            public void onInterstitialAdPlayEnd(final String placementId) {
                // Play end and play error only log; neither reaches the caller.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onInterstitialAdPlayEnd [ " + placementId + " ]");
                    }
                });
            }

            @Override
            public void onInterstitialAdPlayError(final WindAdError error, final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onInterstitialAdPlayError [ " + placementId + " ]" + "error=" + error);
                    }
                });
            }

            @Override
            public void onInterstitialAdClicked(final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onInterstitialAdClicked [ " + placementId + " ]");
                        // A click is reported but not passed to the callback.
                        AdReporter.reportClick(activity, data, placement);
                    }
                });
            }

            @Override
            public void onInterstitialAdClosed(final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onInterstitialAdClosed [ " + placementId + " ]");
                        if (callback != null) {
                            // Closing the ad is the only event that reaches onAdDismissed.
                            callback.onAdDismissed();
                        }
                    }
                });
            }
        });

        // The listener is attached before loadAd starts the request, so no SDK callback can arrive
        // before it is in place.
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }

    }
}
