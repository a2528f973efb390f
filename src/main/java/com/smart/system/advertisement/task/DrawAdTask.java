package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.manager.AdManagerBase;

/**
 * Draw (full-screen video feed) ads: the sources are tried in priority order; preLoad only loads.
 */
public class DrawAdTask extends AdTask {
    private final int count;
    private final JJAdManager.DrawAdEventListener listener;
    private final AdPosition adPosition;
    private final boolean preLoad;

    /**
     * Always serial: the false passed up is the parallel flag, as in FeedPrimaryTask.
     */
    public DrawAdTask(Context context, String userId, String posId, int count, JJAdManager.DrawAdEventListener listener, AdPosition adPosition, boolean preLoad) {
        super(context, userId, posId, false);
        this.count = count;
        this.listener = listener;
        this.adPosition = adPosition;
        this.preLoad = preLoad;
    }

    @Override
    public void loadAd(Context context, String posId, AdConfigData config, AdManagerBase manager) {
        // Each source gets a fresh callback, so each keeps its own won flag. Events from a source
        // that was not accepted never reach the app.
        DrawCallback callback = new DrawCallback();
        if (preLoad) {
            AdRequest request = new AdRequest.AdRequestBuilder().setAdConfigData(config).setPosId(posId).setCount(count)
                    .setAdPosition(adPosition).setDrawListener(callback).build();
            manager.preLoadDrawAd(context, request, 0);
        } else {
            manager.loadDrawAd(context, posId, config, count, callback, adPosition);
        }
    }

    /**
     * Reports the group's failure with the current config. A preload reports it through
     * preLoadedAd(false), a plain load through onError.
     */
    @Override
    public void onGroupFailed(String lastErrorMsg) {
        if (listener == null) {
            return;
        }
        if (preLoad) {
            listener.preLoadedAd(false, getCurrentConfig(), posId, lastErrorMsg);
        } else {
            listener.onError(getCurrentConfig(), posId, lastErrorMsg);
        }
    }

    private class DrawCallback implements JJAdManager.DrawAdEventListener {
        /**
         * Set only when notifyAdLoaded accepted this source's load. Clicks and exposures reach the
         * app only then.
         */
        private boolean won;

        @Override
        public void onAdLoaded(AdBaseView adBaseView) {
            won = notifyAdLoaded();
            if (won && listener != null) {
                listener.onAdLoaded(adBaseView);
            }
        }

        @Override
        public void onError(AdConfigData configData, String posId, String adPosId) {
            // The failure message joins the two ids with a colon.
            notifyAdFailed(posId + ":" + adPosId);
        }

        @Override
        public void onAdClick() {
            if (won && listener != null) {
                listener.onAdClick();
            }
        }

        @Override
        public void onADExposure() {
            if (won && listener != null) {
                listener.onADExposure();
            }
        }

        @Override
        public void preLoadedAd(boolean success, AdConfigData configData, String posId, String adId) {
            if (!success) {
                notifyAdFailed(posId + ":" + adId);
            } else if (notifyAdLoaded() && listener != null) {
                listener.preLoadedAd(true, configData, posId, adId);
            }
        }
    }
}
