/*
 * Loads and shows a Baidu splash in the caller's container, reports request, load result,
 * exposure, click and close to AdReporter, and relays each event to the splash listener.
 * showSplash must run first, because it stores the activity and listener that the lifecycle hooks
 * read. The host's onPause and onResume drive the resumed flag, which decides whether a dismiss
 * leaves at once or waits for the user to return. onDestroy releases the SDK object.
 */
package com.smart.system.advertisement.bmob;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.SplashAd;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

/**
 * Splash of a Baidu mobads source: the SDK shows it in the given container; when it is dismissed
 * the close intent is started and, with finishOnDismiss, the splash activity finishes.
 */
public class BaiduSplashAd extends AdProvider {
    private static final String TAG = "BMobSplashAd";

    private Activity activity;
    private JJAdManager.LoadSplashListener listener;
    private SplashAd splashAd;
    private boolean finishOnDismiss = true;
    private boolean resumed = false;

    /**
     * A dismiss while paused (a click opened a landing page) only arms the flag; the next onResume
     * calls this again and moves on.
     */
    private void onSplashDismissed() {
        // Trace: a click opens a landing page and onPause sets resumed to false; onAdDismissed
        // then arrives, so this sets the flag to true and returns. Back on the splash, onResume
        // sees true and calls in again, and this time the code goes on.
        if (!resumed) {
            resumed = true;
            return;
        }
        // With finishOnDismiss false nothing more happens here; the listener has already heard
        // onADDismissed.
        if (finishOnDismiss && activity != null) {
            if (listener != null) {
                // The close intent, when the listener gives one, is started before finish, so the
                // next screen is launched from this activity.
                Intent intent = listener.getSplashCloseIntent();
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
            activity.finish();
        }
    }

    public void showSplash(final Activity activity, final String posId, final AdConfigData config, ViewGroup container,
                           final JJAdManager.LoadSplashListener listener, boolean finishOnDismiss, AdPosition adPosition) {
        AdLog.debug(TAG, "showSplash -> posid= " + config.partnerPosId);
        this.activity = activity;
        this.listener = listener;
        this.finishOnDismiss = finishOnDismiss;
        // Starts the clock that getRequestCost reads in the load-result reports.
        markRequestStart();
        AdReporter.reportRequest(activity, config, posId, 3);
        container.removeAllViews();
        splashAd = new SplashAd(activity, config.partnerPosId, new SplashAd.SplashInteractionListener() {
            @Override
            public void onADLoaded() {
                AdLog.debug(TAG, "onADLoaded");
                AdReporter.reportLoadResult(activity, config, posId, true, 0, "success", getRequestCost());
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailed(String reason) {
                AdLog.debug(TAG, "onAdFailed -> " + reason);
                AdReporter.reportLoadResult(activity, config, posId, false, "0", reason, getRequestCost());
                listener.onError("0", reason);
            }

            @Override
            public void onAdPresent() {
                AdLog.debug(TAG, "onAdPresent");
                AdReporter.markShowStart();
                AdReporter.reportExposure(activity, config, posId);
                listener.onADExposure();
            }

            @Override
            public void onAdClick() {
                AdLog.debug(TAG, "onAdClick");
                AdReporter.reportClick(activity, config, posId);
                listener.onAdClick();
            }

            @Override
            public void onAdDismissed() {
                AdLog.debug(TAG, "onAdDismissed");
                AdReporter.reportClose(activity, config, posId, 1);
                listener.onADDismissed();
                onSplashDismissed();
            }
        });
        splashAd.loadAndShow(container);
    }

    @Override
    public void onPause() {
        resumed = false;
    }

    @Override
    public void onResume() {
        if (resumed) {
            onSplashDismissed();
        }
        resumed = true;
    }

    @Override
    public void onDestroy() {
        if (splashAd != null) {
            // Nulling the field after destroy keeps a second onDestroy from destroying it again.
            splashAd.destroy();
            splashAd = null;
        }
        // Clears only the field read by onSplashDismissed; the SDK callbacks above use the
        // listener passed to showSplash.
        listener = null;
    }
}
