/*
 * Loads the media for a single ad and wraps it in a SplashAdapter for display. The ad's show style
 * picks an image-loading strategy, which is stored on the shared StrategySelector before it loads.
 * A timeout or a no-download error is logged and gives null, as does a null ad or a strategy that
 * returns no material.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import android.app.Activity;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.adapter.SplashAdapter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.BitmapStrategy;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.FileCacheStrategy;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.FileImageStrategy;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.FrameSequenceStrategy;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.ImageStrategy;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.MultiImageStrategy;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.ParallelImageStrategy;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.PrefetchStrategy;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.StrategySelector;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IShowStyle;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.SplashAdException;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

final class AdSourceLoader implements Callable {

    /**
     * Passed unchanged to the strategy's loadImage together with preferCache.
     */
    private final boolean allowDownload;
    private final FeedAd ad;

    private final boolean preferCache;

    /**
     * Shared holder whose strategy field each load overwrites, so loaders sharing one selector
     * leave it holding the last strategy set.
     */
    private final StrategySelector strategySelector;

    /**
     * Held weakly and handed to the adapter, so the loader does not by itself keep the activity
     * alive.
     */
    private WeakReference<Activity> activityRef;

    public AdSourceLoader(FeedAd ad, StrategySelector strategySelector, boolean preferCache, boolean allowDownload, WeakReference<Activity> activityRef) {
        this.ad = ad;
        this.strategySelector = strategySelector;
        this.preferCache = preferCache;
        this.allowDownload = allowDownload;
        this.activityRef = activityRef;
    }

    public final SplashAdapter loadSource() throws Exception {
        SplashAdMaterial result = null;
        try {
            if (ad != null) {
                // Pick the loading strategy by the ad's show style
                int showStyle = ad.showStyle;
                // Styles 5 and 6 share the bitmap strategy; any style not listed falls back to the
                // file cache strategy.
                if (showStyle == 5 || showStyle == 6) {
                    strategySelector.strategy = new BitmapStrategy();
                } else if (showStyle == 9) {
                    strategySelector.strategy = new PrefetchStrategy();
                } else if (showStyle == 10) {
                    strategySelector.strategy = new MultiImageStrategy();
                } else if (showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG) {
                    strategySelector.strategy = new FrameSequenceStrategy();
                } else if (showStyle == IShowStyle.IMG_SHOW_TYPE_WEB_AD) {
                    strategySelector.strategy = new FileImageStrategy();
                } else if (showStyle == IShowStyle.IMG_SHOW_TYPE_UNITED_SCREEN) {
                    strategySelector.strategy = new ParallelImageStrategy();
                } else {
                    strategySelector.strategy = new FileCacheStrategy();
                }
                ImageStrategy strategy = strategySelector.strategy;
                // Builds the material, prefetches the ad mark, fills the material and turns a
                // cancel into a timeout; an incomplete material gives null.
                result = strategy.loadImage(ad, preferCache, allowDownload);
            }
        } catch (ResourceTimeoutException e) {
            // Only these two exception types are caught here; any other exception from the
            // strategy propagates to the caller of call().
            e.printStackTrace();
            Logger2.writeToFile("SourceLoadTimeout = " + ad);
        } catch (SplashAdException e) {
            e.printStackTrace();
            Logger2.writeToFile("SourceLoadNoDownload = " + ad);
        }
        // An adapter is built only when material was produced; otherwise the caller receives null.
        return result != null ? new SplashAdapter(ad, activityRef, result) : null;
    }

    @Override
    public final Object call() throws Exception {
        return loadSource();
    }
}
