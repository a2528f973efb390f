/*
 * Chooses a loading strategy from the ad's showStyle and runs the same sequence as
 * ImageStrategy.loadImage through it. That sequence is a fresh material seeded with isDownloaded,
 * an asynchronous ad-mark download, fillResult, a cancel check, and finally isComplete. The chosen
 * strategy is kept in a field so that takeResult can later mark it cancelled and read whatever
 * material it has gathered.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.imageload;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.aggregationsdk.error.ResourceTimeoutException;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.SplashAdException;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;

/**
 * 根据不同的广告样式加载需要的素材
 */
public final class StrategySelector {

    /**
     * Replaced on each loadImage call, so takeResult acts on the most recent strategy.
     */
    public ImageStrategy strategy;

    private SplashAdMaterial loadImage(@NonNull FeedAd ad, boolean fullScreenVideoSplash, boolean isPreload) throws ResourceTimeoutException, SplashAdException {
        // A null ad returns before strategy is touched, so the previous strategy stays in place.
        if (ad == null) {
            return null;
        }

        // Each listed style gets its own strategy. Any other value, for example 0, falls to
        // BitmapStrategy, which fetches only the cover.
        switch (ad.showStyle) {
            case 5:
            case 6:
                strategy = new FrameSequenceStrategy(); //使用帧动画替换加载 bg、static
                break;
            case 9:
                strategy = new FileImageStrategy();
                break;
            case 10:
                strategy = new ParallelImageStrategy();
                break;
            case 29:
                strategy = new MultiImageStrategy();
                break;
            case 35:
                strategy = new FileCacheStrategy();
                break;
            case 38:
                strategy = new PrefetchStrategy();
                break;
            default:
                strategy = new BitmapStrategy();
                break;
        }
        // The material is built here rather than through ImageStrategy.loadImage, and it is the
        // same object that fillResult then fills.
        strategy.result = new SplashAdMaterial(fullScreenVideoSplash, strategy.isDownloaded(ad), isPreload);
        if (!TextUtils.isEmpty(ad.adMark)) {
            final SplashAdMaterial material = strategy.result;
            TaskManager.getInstance().runMaxPriority(new Runnable() {
                @Override
                public void run() {
                    IImageSource imageSource =  XmAdSdk.getInstance().getImageSource();
                    // Uses the material captured at request time, so a later loadImage that
                    // replaces strategy does not move the mark onto the newer material.
                    if (material != null) {
                        material.drawable = imageSource.downloadImageSync(ad.adMark);
                    }
                }
            });
        }
        // Blocks for as long as the chosen strategy waits; PrefetchStrategy returns at once.
        strategy.fillResult(ad, strategy.result);

        // A takeResult call made while fillResult was running has set this flag, so the request
        // ends with ResourceTimeoutException.
        if (strategy.cancelled) {
            throw new ResourceTimeoutException();
        }
        if (strategy.isComplete(strategy.result)) {
            return strategy.result;
        }
        return null;
    }

    /**
     * 判断预加载是否成功
     * @return null:预加载失败
     */
    private SplashAdMaterial takeResult() {
        if (strategy != null) {
            // Marks the strategy before checking it, so a loadImage still inside fillResult throws
            // when it returns, while this call hands back the material if it is already complete.
            strategy.cancelled = true;
            if (strategy.result != null && strategy.isComplete(strategy.result)) {
                return strategy.result;
            } else {
                return null;
            }
        }
        return null;
    }
}
