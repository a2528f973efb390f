/*
 * Loads a splash ad for one group like GroupSplashTask, and also orders the candidate ads by past
 * load counts. Before each load it records one load for that ad's id and partner position in
 * AdExposureStats. sortAdsByWeight reads those counts back, so each attempt changes the next
 * ordering. The ForwardingListener reports outcomes and notifies the base, and the caller hears of
 * an error, typed "group", only through onGroupFailed. That call opens the close intent and may
 * finish the activity first.
 */
package com.smart.system.advertisement.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.stats.exposure.AdExposureStats;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.manager.AdManagerBase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedGroupSplashTask extends SplashAdTask {
    private final Activity activity;
    private final ViewGroup container;
    private final ForwardingListener listener;
    private final boolean finishOnJump;
    private final AdPosition adPosition;
    private String posId;

    public SortedGroupSplashTask(final Activity activity, String posId, final ViewGroup container, final String groupId, final JJAdManager.LoadSplashListener listener, boolean finishOnJump, AdPosition adPosition) {
        super(activity,posId,groupId);
        this.activity = activity;
        this.container = container;
        this.listener = new ForwardingListener(listener);
        this.finishOnJump = finishOnJump;
        this.adPosition = adPosition;
        this.posId = posId;
    }

    @Override
    public void loadAd(Context context,String groupId, AdConfigData adConfigData, AdManagerBase adManagerBase) {
        // Counts the attempt before loading, whatever its outcome. The application context keeps
        // the stats lookup off the activity.
        AdExposureStats.getInstance(context.getApplicationContext()).recordLoad(adConfigData.adId, adConfigData.partnerPosId);
        adManagerBase.loadSplashAd(this.activity, groupId, this.container, adConfigData, this.listener, this.finishOnJump, this.adPosition);
    }

    @Override
    public void onGroupFailed(String lastErrorMsg) {
        // Jumps first, so the caller's onError arrives after the close intent has been started.
        jumpToMain();
        this.listener.forwardError("group", lastErrorMsg);
    }

    private void jumpToMain(){
        AdLog.debug("GroupSplashAdTask", "jump");
        startMainActivity(this.activity, this.listener);
        // Finishes only when configured to and not already finishing.
        if (this.activity != null && !this.activity.isFinishing() && this.finishOnJump) {
            this.activity.finish();
            AdLog.debug("GroupSplashAdTask", "jump -> finish");
        }
    }

    // Orders by weight * mod^count, highest first.
    @Override
    public void sortAdsByWeight(List<AdConfigData> mAllAdCacheData) {
        Collections.sort(mAllAdCacheData, new Comparator<AdConfigData>() {
            @Override
            public int compare(AdConfigData c1, AdConfigData c2) {
                // Counts are fetched from the stats on every comparison, so loads recorded by
                // loadAd shift the order on the next sort.
                int o1 = AdExposureStats.getInstance(SortedGroupSplashTask.this.activity.getApplicationContext()).getLoadCount(c1.adId, c1.partnerPosId);
                int o2 = AdExposureStats.getInstance(SortedGroupSplashTask.this.activity.getApplicationContext()).getLoadCount(c2.adId, c2.partnerPosId);
                AdLog.debug("GroupSplashAdTask", "ascSort.." + c1.partnerName + c1.getmAdWeight() * Math.pow(c1.getmAdMod(), (double)o1) + "o2=" + c2.partnerName + c2.getmAdWeight() * Math.pow(c2.getmAdMod(), (double)o2));
                // With mod below 1 each load lowers an ad's score. Weight 10, mod 0.5 and 2 loads
                // give 2.5, while weight 4, mod 0.9 and 1 load give 3.6, so the second ad sorts
                // first. When the scores are equal, c1 is placed first.
                return c1.getmAdWeight() * Math.pow(c1.getmAdMod(), (double)o1) >= c2.getmAdWeight() * Math.pow(c2.getmAdMod(), (double)o2) ? -1 : 1;
            }
        });
    }

    /**
     * Does nothing if either argument or the returned close intent is null. The wrapper returns
     * null when the caller gave no listener.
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

    /**
     * Relays display events to the caller when one exists. Load outcomes are reported and passed
     * to the base regardless.
     */
    private class ForwardingListener implements JJAdManager.LoadSplashListener {

        private final JJAdManager.LoadSplashListener upstream;

        public ForwardingListener(JJAdManager.LoadSplashListener upstream) {
            this.upstream = upstream;
        }

        /**
         * Skips this class's onError, so a group failure is not reported as a load result or
         * passed to notifyAdFailed.
         */
        public void forwardError(String errorType, String errorMsg) {
            if (upstream != null) {
                upstream.onError(errorType, errorMsg);
            }
        }

        @Override
        public Intent getSplashCloseIntent() {
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "getSplashCloseIntent");
                return upstream.getSplashCloseIntent();
            }
            return null;
        }

        @Override
        public void onADDismissed() {
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onADDismissed");
                upstream.onADDismissed();
            }
        }

        @Override
        public void onADExposure() {
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onADExposure");
                upstream.onADExposure();
            }
        }

        @Override
        public void onAdClick() {
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onAdClick");
                upstream.onAdClick();
            }
        }

        @Override
        public void onAdClose() {
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onAdClose");
                upstream.onAdClose();
            }
        }

        @Override
        public void onAdLoaded() {
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onAdLoaded");
                upstream.onAdLoaded();
            }
            // Reported with code "0" even when there is no upstream, then the base is told the ad
            // loaded.
            reportLoadResult(getContext(), posId,true,String.valueOf(0), "success", false);
            notifyAdLoaded();
        }

        @Override
        public void onAdSkip() {
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onAdSkip");
                upstream.onAdSkip();
            }

        }

        @Override
        public void onError(String errorType, String errorMsg) {
            AdLog.debug("GroupSplashAdTask", "onError");
            // Unlike GroupSplashTask, errorType reaches the report unconverted, so a null stays
            // null instead of becoming the text "null".
            reportLoadResult(getContext(), posId,false, errorType,errorMsg, false);
            // The base receives "type : message". The caller is not told here.
            notifyAdFailed(errorType + " : " + errorMsg);
        }

        @Override
        public void onGlobalTimeout() {
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onGlobalTimeout");
                upstream.onGlobalTimeout();
            }
        }

        @Override
        public void onTTAdClick() {
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onTTAdClick");
                upstream.onTTAdClick();
            }
        }

        @Override
        public void onTimeout() {
            // Reported before the caller is notified, the reverse of GroupSplashTask. No
            // notifyAdFailed call follows.
            reportLoadResult(getContext(), posId,false, String.valueOf(0), "onTimeout", false);
            if (upstream != null) {
                AdLog.debug("GroupSplashAdTask", "onTimeout");
                upstream.onTimeout();
            }
        }
    }
}
