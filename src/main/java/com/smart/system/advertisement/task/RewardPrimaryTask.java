/*
 * Runs one reward-video source for an AdTask and relays its lifecycle to the app's
 * LoadRewardListener. Each loadAd hands the manager a new RewardCallback, whose won flag records
 * whether notifyAdLoaded accepted this source. Until then, only load errors are passed on, to
 * notifyAdFailed, and all other events are dropped. After winning, every event, errors included,
 * goes straight to the listener. onGroupFailed passes the group's last error message to onError.
 */
package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.manager.AdManagerBase;

/**
 * Reward video: the sources are tried in priority order. With show false the ad is only loaded.
 */
public class RewardPrimaryTask extends AdTask {
    protected final JJAdManager.LoadRewardListener listener;
    protected final boolean show;

    public RewardPrimaryTask(Context context, String userId, String posId, JJAdManager.LoadRewardListener listener, boolean show) {
        // Always sequential: parallel is false.
        super(context, userId, posId, false);
        this.listener = listener;
        this.show = show;
    }

    @Override
    public void loadAd(Context context, String posId, AdConfigData config, AdManagerBase manager) {
        manager.loadRewardAd(context, posId, config, new RewardCallback(), show);
    }

    @Override
    public void onGroupFailed(String lastErrorMsg) {
        if (listener != null) {
            listener.onError(lastErrorMsg);
        }
    }

    /** Turns one source's callbacks into the app's listener calls. */
    private class RewardCallback implements JJAdManager.AdInteractionListener {
        /**
         * Stays false until this source's onAdLoaded is accepted, and it gates every later event,
         * so a source that was not chosen never reaches the app.
         */
        private boolean won;

        @Override
        public void onAdStart() {
            if (won && listener != null) {
                listener.onShowed();
            }
        }

        @Override
        public void onAdError(int code, String message, AdConfigData configData) {
            // After the win, an error goes to the app as a playback error; before it, the error
            // counts against this source as "code:message".
            if (won) {
                if (listener != null) {
                    listener.onError(message);
                }
            } else {
                notifyAdFailed(code + ":" + message);
            }
        }

        @Override
        public void onAdLoaded(AdConfigData configData) {
            // Set from notifyAdLoaded's answer, so a repeat load callback that is refused clears
            // the flag again.
            won = notifyAdLoaded();
            if (won && listener != null) {
                listener.onLoaded();
            }
        }

        @Override
        public void onDownloadStart(String appName) {
            if (won && listener != null) {
                listener.onDownloadStarted(appName);
            }
        }

        @Override
        public void onDownloadFinish(String appName, String fileName) {
            if (won && listener != null) {
                listener.onDownloadFinished(appName, fileName);
            }
        }

        @Override
        public void onAdClosed() {
            if (won && listener != null) {
                listener.onClosed();
            }
        }

        @Override
        public void onInstalled(String appName, String fileName) {
            if (won && listener != null) {
                listener.onInstalled(appName, fileName);
            }
        }

        @Override
        public void onAdVideoComplete() {
            if (won && listener != null) {
                listener.onVideoComplete();
            }
        }

        @Override
        public void onAdClick() {
            if (won && listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onRewardVerify() {
            if (won && listener != null) {
                listener.onRewarded();
            }
        }
    }
}
