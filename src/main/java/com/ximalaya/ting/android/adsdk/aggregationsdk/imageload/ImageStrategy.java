/*
 * Base class for the per-style material loaders. loadImage builds a fresh SplashAdMaterial, seeded
 * with the result of isDownloaded, and queues a download of the ad-mark image into it. It then
 * lets the subclass fill the material through fillResult, throws if the request was cancelled in
 * the meantime, and returns the material only when isComplete accepts it. Subclasses supply the
 * three abstract checks, and the public fields carry the current material and the cancel flag
 * between calls.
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

public abstract class ImageStrategy {

    /**
     * Replaced on every loadImage call. Queued tasks read this field when they run, so they see
     * whichever material is current at that moment.
     */
    public SplashAdMaterial result;
    //标记当前请求的开屏广告是否已经被取消
    public boolean cancelled;

    /**
     * The constructor is package-private, so only classes in this package can subclass.
     */
    ImageStrategy() {
    }

    public abstract boolean isDownloaded(FeedAd ad);

    /**
     * 填充下载结果,
     */
    public abstract void fillResult(@NonNull FeedAd ad, @NonNull SplashAdMaterial result);

    public abstract boolean isComplete(@NonNull SplashAdMaterial result);

    public SplashAdMaterial loadImage(@NonNull FeedAd ad, boolean fullScreenVideoSplash, boolean isPreload) throws ResourceTimeoutException, SplashAdException {
        // isDownloaded runs before any download starts, so it records whether the asset was cached
        // before this request.
        result = new SplashAdMaterial(fullScreenVideoSplash, isDownloaded(ad), isPreload);
        if (!TextUtils.isEmpty(ad.adMark)) {
            TaskManager.getInstance().runMaxPriority(new Runnable() {
                @Override
                public void run() {
                    IImageSource imageSource =  XmAdSdk.getInstance().getImageSource();
                    // The field is read when the task runs, not when it is queued.
                    SplashAdMaterial material = result;
                    if (material != null) {
                        material.drawable = imageSource.downloadImageSync(ad.adMark);
                    }
                }
            });
        }
        // Blocks for as long as the subclass waits. The cancel check below only happens after this
        // returns.
        fillResult(ad, result);

        // Checked after filling, so a cancel that arrived during the wait becomes a
        // ResourceTimeoutException even when the material is complete.
        if (cancelled) {
            throw new ResourceTimeoutException();
        }
        if (isComplete(result)) {
            return result;
        }
        // Returning null tells the caller the material is not usable yet.
        return null;
    }

    // 异步下载广告标记图片
    private void prefetch(FeedAd ad) {
        if (!TextUtils.isEmpty(ad.adMark)) {
            TaskManager.getInstance().runMaxPriority(new Runnable() {
                @Override
                public void run() {
                    IImageSource imageSource =  XmAdSdk.getInstance().getImageSource();
                    SplashAdMaterial material = result;
                    if (material != null) {
                        material.drawable = imageSource.downloadImageSync(ad.adMark);
                    }
                }
            });
        }
    }

    /**
     * 判断预加载是否成功
     * @return null:预加载失败
     */
    private SplashAdMaterial takeResult() {
        // The flag is set before the completeness check, so a loadImage that is still inside
        // fillResult throws once it returns.
        cancelled = true;
        if (result != null && isComplete(result)) {
            return result;
        } else {
            return null;
        }

    }
}
