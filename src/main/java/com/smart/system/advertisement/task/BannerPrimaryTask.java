/*
 * Adapts an AdManagerBase's banner calls to the app's banner listeners for one task. loadAd is
 * called per source with that source's config: in preload mode it sends a request carrying a
 * DisplayCallback, and otherwise it loads for display with a DisplayCallback. The callback reports
 * outcomes to the task through notifyAdLoaded and notifyAdFailed. It passes clicks, exposure and
 * dismissal on only after notifyAdLoaded returned true for its own load. onGroupFailed sends the
 * final failure to whichever listener the mode uses.
 */
package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.manager.AdManagerBase;

import java.util.List;

/**
 * Banner ad, strategy 1: the sources are tried in priority order. Also used to preload a banner
 * (and, through InterstitialPrimaryTask, an interstitial).
 */
public class BannerPrimaryTask extends AdTask {
    /**
     * Set only by the display constructor; null in preload mode.
     */
    protected final JJAdManager.AdEventListener listener;
    /**
     * Set only by the preload constructor; null in display mode.
     */
    protected final JJAdManager.PreLoadAdEventListener preLoadListener;
    protected final AdPosition adPosition;
    /**
     * Fixes the mode for the whole task at construction.
     */
    protected final boolean preLoad;

    public BannerPrimaryTask(Context context, String userId, String posId, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        this(context, userId, posId, listener, null, adPosition, false, false);
    }

    public BannerPrimaryTask(Context context, String userId, String posId, JJAdManager.PreLoadAdEventListener listener, AdPosition adPosition, boolean preLoad) {
        this(context, userId, posId, null, listener, adPosition, preLoad, false);
    }

    /**
     * parallel goes to AdTask; both public constructors pass false.
     */
    protected BannerPrimaryTask(Context context, String userId, String posId, JJAdManager.AdEventListener listener,
                                JJAdManager.PreLoadAdEventListener preLoadListener, AdPosition adPosition, boolean preLoad, boolean parallel) {
        super(context, userId, posId, parallel);
        this.listener = listener;
        this.preLoadListener = preLoadListener;
        this.adPosition = adPosition;
        this.preLoad = preLoad;
    }

    @Override
    public void loadAd(Context context, String posId, AdConfigData config, AdManagerBase manager) {
        // A fresh callback for each source, so its won flag belongs to that source's load alone.
        DisplayCallback callback = new DisplayCallback();
        if (preLoad) {
            // Some managers answer a banner preload through the load listener, so it hears both.
            AdRequest request = new AdRequest.AdRequestBuilder().setAdConfigData(config).setPosId(posId)
                    .setAdPosition(adPosition).setDisplayListener(callback).setLoadListener(callback).build();
            preLoad(context, manager, request);
        } else {
            // In display mode the manager answers through the display listener methods.
            load(context, posId, config, manager, callback);
        }
    }

    /**
     * Overridable, so a subclass can call another ad kind on the manager while keeping the same
     * callback flow.
     */
    protected void load(Context context, String posId, AdConfigData config, AdManagerBase manager, JJAdManager.AdDisplayListener callback) {
        manager.loadBannerAd(context, posId, config, callback, adPosition);
    }

    protected void preLoad(Context context, AdManagerBase manager, AdRequest request) {
        manager.preLoadBannerAd(context, request, 0);
    }

    @Override
    public void onGroupFailed(String lastErrorMsg) {
        // Only the listener of the current mode is told, and a null listener means nothing is
        // reported.
        if (preLoad) {
            if (preLoadListener != null) {
                preLoadListener.preLoadedAd(false);
            }
        } else if (listener != null) {
            listener.onError();
        }
    }

    /** Turns one source's callbacks into the app's listener calls. */
    private class DisplayCallback implements JJAdManager.AdDisplayListener, JJAdManager.AdLoadListener {
        /**
         * Holds what notifyAdLoaded returned in onAdLoaded; it stays false before that, so an
         * earlier click or exposure is dropped, and the success path of onAdFinished never sets
         * it.
         */
        private boolean won;

        @Override
        public void onAdClick() {
            if (won && listener != null) {
                listener.onAdClick();
            }
        }

        @Override
        public void onAdLoaded(AdBaseView adView) {
            // notifyAdLoaded is asked first, and the view reaches the app only when it returns
            // true.
            won = notifyAdLoaded();
            if (won && listener != null) {
                listener.onAdLoaded(adView);
            }
        }

        @Override
        public void onAdFinished(boolean isSuccess, AdConfigData adConfigData, String code, String msg) {
            // Code and message are joined with a colon; for example, "-1" and "timeout" give
            // "-1:timeout".
            if (!isSuccess) {
                notifyAdFailed(code + ":" + msg);
            } else if (notifyAdLoaded() && preLoadListener != null) {
                preLoadListener.preLoadedAd(true);
            }
        }

        @Override
        public void onAdFailed(AdConfigData adConfigData, String code, String msg) {
            notifyAdFailed(code + ":" + msg);
        }

        @Override
        public void onAdExposure() {
            if (won && listener != null) {
                listener.onADExposure();
            }
        }

        @Override
        public void onAdExpired() {
        }

        /** A preload's result, as the managers that use the load listener give it. */
        @Override
        public void onAdResult(boolean isSuccess, AdConfigData adConfigData, String code, String msg) {
            // Handled the same way as onAdFinished, so a manager using either listener produces
            // the same result.
            onAdFinished(isSuccess, adConfigData, code, msg);
        }

        @Override
        public void onAdsLoaded(List<AdBaseView> adViews, AdConfigData adConfigData, String code, String msg) {
            // A null or empty list counts as a failure carrying the given code and message.
            onAdFinished(adViews != null && !adViews.isEmpty(), adConfigData, code, msg);
        }

        @Override
        public void onAdClose(AdBaseView adView) {
        }

        @Override
        public void onAdDismissed() {
            // A dismissal raises onAdClose and then onADDismissed, while this callback's own
            // onAdClose raises nothing.
            if (won && listener != null) {
                listener.onAdClose();
                listener.onADDismissed();
            }
        }
    }
}
