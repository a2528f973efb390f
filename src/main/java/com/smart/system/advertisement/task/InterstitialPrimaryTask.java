package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.manager.AdManagerBase;

/**
 * Interstitial ad, strategy 1: the sources are tried in priority order; the callbacks are those
 * of the banner.
 */
public class InterstitialPrimaryTask extends BannerPrimaryTask {
    public InterstitialPrimaryTask(Context context, String userId, String posId, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        super(context, userId, posId, listener, adPosition);
    }

    public InterstitialPrimaryTask(Context context, String userId, String posId, JJAdManager.PreLoadAdEventListener listener, AdPosition adPosition, boolean preLoad) {
        super(context, userId, posId, listener, adPosition, preLoad);
    }

    /**
     * Only the manager call differs from the banner. The callback handed in comes from the base,
     * so the app sees the banner's events.
     */
    @Override
    protected void load(Context context, String posId, AdConfigData config, AdManagerBase manager, JJAdManager.AdDisplayListener callback) {
        manager.loadInterstitialAd(context, posId, config, callback, adPosition);
    }

    /**
     * Receives the request already built and passes it on unchanged.
     */
    @Override
    protected void preLoad(Context context, AdManagerBase manager, AdRequest request) {
        manager.preLoadInterstitialAd(context, request, 0);
    }
}
