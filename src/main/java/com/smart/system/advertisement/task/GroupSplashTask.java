/*
 * Loads a splash ad for one group through the SplashAdTask base. The ad manager is handed a
 * ForwardingListener instead of the caller's listener. That listener relays display events to the
 * caller, and on load success, error or timeout it reports the result with reportLoadResult. On
 * success and error it also notifies the base through notifyAdLoaded or notifyAdFailed. Per-ad
 * errors are not relayed to the caller. The caller sees an error, typed "group", only when
 * onGroupFailed runs. That call first opens the caller's close intent and may finish the splash
 * activity.
 */
package com.smart.system.advertisement.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.manager.AdManagerBase;

public class GroupSplashTask extends SplashAdTask {
    private final Activity activity;
    private final ViewGroup container;
    /**
     * Wraps the caller's listener. This same instance goes to every ad manager call, so each load
     * outcome passes through its reporting code.
     */
    private final ForwardingListener listener;
    private final boolean finishOnJump;
    private final AdPosition adPosition;
    /**
     * Kept so the inner listener can tag each reportLoadResult call with this position.
     */
    private String posId;

    public GroupSplashTask(Activity activity, String posId, final ViewGroup container, final String groupId, final JJAdManager.LoadSplashListener listener, boolean finishOnJump, AdPosition adPosition) {
        super(activity,posId,groupId);
        this.activity = activity;
        this.container = container;
        this.listener = new ForwardingListener(listener);
        this.finishOnJump = finishOnJump;
        this.adPosition = adPosition;
        this.posId = posId;
    }

    @Override
    public void onGroupFailed(String errorMsg) {
        // Leaves the splash screen before sending the error, so the caller's onError runs after
        // the close intent has been started.
        jumpToMain();
        this.listener.forwardError("group", errorMsg);
    }

    @Override
    public void loadAd(Context context, String groupId, AdConfigData adConfigData, AdManagerBase adManagerBase) {
        // Passes the wrapper, not the caller's listener, so the load is reported and the base is
        // told of success or failure.
        adManagerBase.loadSplashAd(this.activity, groupId, this.container, adConfigData, this.listener, this.finishOnJump, this.adPosition);
    }

    /**
     * Starts nothing if either argument is null or the close intent is null. Here the listener is
     * the wrapper, which returns null when the caller gave no listener.
     */
    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener listener) {
        AdLog.debug("GroupSplashAdTask", "startMainActivity -->");
        if ((listener == null) || (activity == null)) {
            AdLog.debug("GroupSplashAdTask", "startMainActivity Illegal params.");
        } else {
            Intent intent = listener.getSplashCloseIntent();
            if (intent != null) {
                AdLog.debug("GroupSplashAdTask", "startMainActivity --> intent=" + intent);
                activity.startActivity(intent);
            }
        }
    }

    private void jumpToMain(){
        AdLog.debug("GroupSplashAdTask", "jump");
        startMainActivity(this.activity, this.listener);
        // Finishes only when asked to at construction and not already finishing, so a repeated
        // jump does not finish twice.
        if (this.activity != null && !this.activity.isFinishing() && this.finishOnJump) {
            this.activity.finish();
            AdLog.debug("GroupSplashAdTask", "jump -> finish");
        }
    }

    /**
     * Accepts a null upstream. Each relaying method checks it, so a missing caller listener only
     * silences those callbacks.
     */
    private class ForwardingListener implements JJAdManager.LoadSplashListener {

        private final JJAdManager.LoadSplashListener upstream;

        public ForwardingListener(JJAdManager.LoadSplashListener upstream) {
            this.upstream = upstream;
        }

        /**
         * Calls upstream directly, bypassing this class's onError, so a group error is neither
         * reported as a load result nor passed to notifyAdFailed.
         */
        public void forwardError(String errorType, String errorMsg) {
            if (this.upstream != null) {
                this.upstream.onError(errorType, errorMsg);
            }
        }

        @Override
        public Intent getSplashCloseIntent() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "getSplashCloseIntent");
                return this.upstream.getSplashCloseIntent();
            }
            return null;
        }

        @Override
        public void onADDismissed() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onADDismissed");
                this.upstream.onADDismissed();
            }
        }

        @Override
        public void onADExposure() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onADExposure");
                this.upstream.onADExposure();
            }
        }

        @Override
        public void onAdClick() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onAdClick");
                this.upstream.onAdClick();
            }
        }

        @Override
        public void onAdClose() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onAdClose");
                this.upstream.onAdClose();
            }
        }

        @Override
        public void onAdLoaded() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onAdLoaded");
                this.upstream.onAdLoaded();
            }
            // Runs even with no upstream. A success is reported with code "0" and message
            // "success", and the base is then told the ad loaded.
            reportLoadResult(getContext(), posId,true, String.valueOf(0), "success", false);
            notifyAdLoaded();
        }

        @Override
        public void onAdSkip() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onAdSkip");
                this.upstream.onAdSkip();
            }

        }

        @Override
        public void onError(String errorType, String errorMsg) {
            // Not relayed upstream. The base gets a joined message: errorType "net" and errorMsg
            // "no fill" become "net : no fill".
            AdLog.debug("GroupSplashAdTask", "onError");
            reportLoadResult(getContext(), posId,false, String.valueOf(errorType), errorMsg, false);
            notifyAdFailed(errorType + " : " + errorMsg);
        }

        @Override
        public void onGlobalTimeout() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onGlobalTimeout");
                this.upstream.onGlobalTimeout();
            }
        }

        @Override
        public void onTTAdClick() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onTTAdClick");
                this.upstream.onTTAdClick();
            }
        }

        @Override
        public void onTimeout() {
            if (this.upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onTimeout");
                this.upstream.onTimeout();
            }
            // Reported as a failed load with code "0", after the caller is told. No notifyAdFailed
            // call follows here.
            reportLoadResult(getContext(), posId,false, String.valueOf(0), "onTimeout", false);
        }
    }
}
