/*
 * Shows a splash ad through the SDK's SplashAd, which is only constructed with a listener and
 * params; no separate load call follows. After the ad is dismissed, the code can start the
 * listener's close intent and finish the activity. The resumed flag, set by onPause and onResume,
 * decides whether that step runs: a dismissal while paused only marks it, and the next onResume
 * completes it. Callbacks report the load result, exposure, click and close to AdReporter and
 * forward each event to LoadSplashListener.
 */
package com.smart.system.advertisement.oppo;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过SDK方式在开屏页展现oppo广告
 */
public class OppoSplashAd extends AdProvider {

    /**
     * Overwritten on every load; when false, dismissal only reports and notifies, and the activity
     * stays open.
     */
    private boolean finishOnDismiss = true;
    private List<String> loadedKeys = new ArrayList<>();
    private Activity activity;
    private JJAdManager.LoadSplashListener listener;
    private SplashAd splashAd;
    /**
     * True while the activity is in the foreground, or, after a dismissal while paused, to mark
     * that onResume must finish the dismissal.
     */
    private boolean resumed = false;


    private void onSplashDismissed() {
        // Trace: onPause sets false, the dismissal sets true and returns, then onResume sees true
        // and calls back in, which now passes this check and finishes.
        if (!resumed) {
            resumed = true;
            return;
        }
        if (finishOnDismiss) {
            if (listener != null && activity != null) {
                Intent splashCloseIntent = listener.getSplashCloseIntent();
                // With no close intent the activity is still finished, as long as it is set.
                if (splashCloseIntent != null) {
                    activity.startActivity(splashCloseIntent);
                }
            }
            if (activity != null) {
                activity.finish();
            }
        }

    }

    /**
     * 请求开屏广告
     *
     * @param activity
     * @param posId
     * @param config
     * @param container
     * @param listener
     */
    public void loadSplashAd(final Activity activity, final String posId,
                             final AdConfigData config, ViewGroup container,
                             final JJAdManager.LoadSplashListener listener, boolean finishOnDismiss, AdPosition adPosition) {
        // These are stored on the instance because onSplashDismissed may run later from onResume,
        // not from this method.
        this.finishOnDismiss = finishOnDismiss;
        this.activity = activity;
        this.listener = listener;
        markRequestStart();
        AdReporter.reportRequest(activity, config, posId, 3);
        try {

            SplashAdParams splashAdParams = new SplashAdParams.Builder()
                    .setFetchTimeout(AdConfigParser.fetchTimeout)
                    .setShowPreLoadPage(false)
                    .build();

            // The SDK object is kept in a field so onDestroy can release it.
            splashAd = new SplashAd(activity, config.partnerPosId, new ISplashAdListener() {
                @Override
                public void onAdFailed(int code, String message) {
                    AdLog.debug("OppoSplashAd", String.format("onError -> code= %d, msg= %s", code, message));
                    AdReporter.reportLoadResult(activity, config, posId, false, code, message, getRequestCost());
                    // Every callback calls listener directly, so a non-null listener is required.
                    listener.onError("" + code, message);
                }

                @Override
                public void onAdFailed(String s) {

                }

                @Override
                public void onAdShow(String s) {
                    AdLog.debug("OppoSplashAd", "onAdShow");
                    // Load success is recorded only here, once the ad is visible, along with
                    // exposure; onAdShow() without an argument records exposure alone.
                    AdReporter.reportLoadResult(activity, config, posId, true, 0, "success", getRequestCost());
                    listener.onAdLoaded();
                    AdReporter.markShowStart();
                    AdReporter.reportExposure(activity, config, posId);
                    listener.onADExposure();
                }

                @Override
                public void onAdShow() {
                    AdLog.debug("OppoSplashAd", "onAdShow");
                    AdReporter.markShowStart();
                    AdReporter.reportExposure(activity, config, posId);
                    listener.onADExposure();
                }

                @Override
                public void onAdClick() {
                    AdLog.debug("OppoSplashAd", "onAdClicked");
                    AdReporter.reportClick(activity, config, posId);
                    listener.onAdClick();
                }

                @Override
                public void onAdDismissed() {
                    AdLog.debug("OppoSplashAd", "onAdDismissed");
                    // The finish and close-intent step runs before the close report and onAdSkip;
                    // the close is always reported with reason 1.
                    onSplashDismissed();
                    AdReporter.reportClose(activity, config, posId, 1);
                    listener.onAdSkip();
                }
            }, splashAdParams);
        } catch (Exception e) {
            // Any exception while building params or the SDK ad is reported as a load failure with
            // code "0" and a fixed message, through the same onError path as an SDK failure.
            AdLog.debug("OppoSplashAd", "onError -> " + e.getMessage());
            AdReporter.reportLoadResult(activity, config, posId, false, "0", "get oppo splash error", getRequestCost());
            listener.onError("0", "get oppo splash error");
        }
    }

    @Override
    public void onPause() {
        // Marks the activity as backgrounded so that a dismissal arriving now is deferred.
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // Release order is SDK ad first, then the listener; the activity reference is kept.
        if (splashAd != null) {
            splashAd.destroyAd();
        }

        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onResume() {
        // On the first resume the flag is false, so nothing runs; later it completes a dismissal
        // deferred while paused.
        if (resumed) {
            onSplashDismissed();
        }
        resumed = true;
    }
}
