/*
 * Prepares material for ads that have an animated frame-sequence image alongside the static cover.
 * The cover is fetched on a background task while the caller fetches the animated image
 * synchronously. If that yields an AdFrameSequenceDrawable, the method returns without waiting for
 * the cover; otherwise it waits on the latch until the cover task finishes. The material is
 * complete with either the animation or the cover.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.imageload;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.aggregationsdk.error.AdListUtils;
import com.ximalaya.ting.android.adsdk.base.image.ImageUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.view.AdFrameSequenceDrawable;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;

import java.util.concurrent.CountDownLatch;

public final class FrameSequenceStrategy extends ImageStrategy {

    @Override
    public void fillResult(@NonNull final FeedAd ad, @NonNull final SplashAdMaterial result) {

        final CountDownLatch latch = new CountDownLatch(1);

        // Read once and captured by the background task, so both downloads use the same image
        // source.
        final IImageSource imageSource = XmAdSdk.getInstance().getImageSource();
        TaskManager.getInstance().runMaxPriority(new Runnable() {
            @Override
            public void run() {
                if (imageSource != null) {
                    imageSource.downloadImageSync(ad.cover);
                    result.staticImage = ImageUtils.toBitmap(imageSource.downloadImageSync(ad.cover));
                }
                latch.countDown();
            }
        });

        // Stays false unless an animated drawable was actually obtained, and that decides whether
        // the caller must wait for the cover.
        boolean needLoadDynamic = false;
        //帧动画替换其中一个耗时资源
        if (imageSource != null && AdListUtils.canLoadNow(XmAdSdk.getInstance().context, result)) {
            // Runs on the calling thread, so the caller blocks for the whole animated download.
            final Drawable drawable = imageSource.downloadImageSync(ad.dynamicImage);

            // Any other drawable type, or null, leaves needLoadDynamic false and falls back to
            // waiting for the cover.
            if (drawable instanceof AdFrameSequenceDrawable) {
                result.animatedDrawable = (AdFrameSequenceDrawable) drawable;
                needLoadDynamic = true;
            }
        }

        if (!needLoadDynamic) {
            // If the cover task has already set staticImage, there is nothing to wait for.
            if (result.staticImage == null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public boolean isComplete(@NonNull SplashAdMaterial result) {
        // Either asset alone is enough to show the ad.
        return (result.animatedDrawable != null || result.staticImage != null);
    }

    @Override
    public boolean isDownloaded(FeedAd ad) {
        IImageSource imageSource =  XmAdSdk.getInstance().getImageSource();
        // Readiness is judged on the animated image alone; the cover is not checked.
        if (imageSource != null && imageSource.hasDownload(ad.dynamicImage)) {
            return true;
        } else {
            return false;
        }
    }
}
