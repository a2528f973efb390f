/*
 * Prepares material for ads that show a video together with a background cover, plus a static
 * cover as a fallback. Two background tasks run: one downloads bgCover into coverImage, the other
 * downloads cover into staticImage, and each releases its own latch. When allowed, the caller
 * requests the video from the preload manager and waits for the background cover. It then waits
 * for the static cover only if neither the video nor the static image is set. isComplete accepts
 * the video together with the background cover, or the static image on its own.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.aggregationsdk.error.AdListUtils;
import com.ximalaya.ting.android.adsdk.base.image.ImageUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.landingpage.DataListener;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class ParallelImageStrategy extends ImageStrategy {

    @Override
    public boolean isDownloaded(FeedAd ad) {
        // Readiness depends on the video alone; neither image is checked.
        String videoPath = PreloadAdManager.getInstance().getCachedPath(ad.videoCover);

        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            return false;
        }
        return true;
    }

    @Override
    public void fillResult(@NonNull final FeedAd ad, @NonNull final SplashAdMaterial result) {
        // One latch per download lets the caller wait for each image separately.
        final CountDownLatch latchBg = new CountDownLatch(1);
        final CountDownLatch latchStatic = new CountDownLatch(1);
        TaskManager.getInstance().runMaxPriority(new Runnable() {
            @Override
            public void run() {
                IImageSource imageSource = XmAdSdk.getInstance().getImageSource();
                Bitmap bitmap = null;
                if (imageSource != null) {
                    // bgCover becomes coverImage, which isComplete requires alongside the video.
                    Drawable drawable = imageSource.downloadImageSync(ad.bgCover);
                    bitmap = ImageUtils.toBitmap(drawable);
                }
                result.coverImage = bitmap;
                latchBg.countDown();
            }
        });

        TaskManager.getInstance().runMaxPriority(new Runnable() {
            @Override
            public void run() {
                IImageSource imageSource = XmAdSdk.getInstance().getImageSource();
                Bitmap background = null;
                if (imageSource != null) {
                    // cover becomes staticImage, the fallback that is enough on its own.
                    Drawable drawable = imageSource.downloadImageSync(ad.cover);
                    background = ImageUtils.toBitmap(drawable);
                }
                result.staticImage = background;
                latchStatic.countDown();
            }
        });

        // The video request and the wait for the background cover both happen only when canLoadNow
        // allows. Otherwise the method goes straight to the static-cover check.
        if (AdListUtils.canLoadNow(XmAdSdk.getInstance().context, result)) {
            Set<String> urlSet = new HashSet<>();
            urlSet.add(ad.videoCover);
            PreloadAdManager.getInstance().downloadUrls(urlSet, new DataListener() {
                @Override
                public void onParams(@Nullable Map<String, String> params) {
                    if (params != null) {
                        // Only the entry keyed by videoCover is read, and the file is kept only if
                        // it exists on disk.
                        String path = params.get(ad.videoCover);
                        if (!TextUtils.isEmpty(path)) {
                            File f = new File(path);
                            if (f.exists()) {
                                result.videoFile = f;
                            }
                        }
                    }
                }
            });

            //带视频则等待一下，不带则不等待，直接展示封面
            if (result.coverImage == null) {
                // If the background task has already set coverImage, the wait is skipped.
                try {
                    latchBg.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // For example, if the video path has arrived, the method returns without the static cover.
        // If neither the video nor the static cover is set, it waits for the static task.
        if (result.videoFile == null && result.staticImage == null) {
            //优先返回视频，也兼容视频下载失败的情况
            try {
                latchStatic.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isComplete(@NonNull SplashAdMaterial result) {
        // All three are needed: a recorded video file, that file still on disk, and the background
        // cover. A video without its cover falls through to the static check.
        if (result.videoFile != null && result.videoFile.exists() && result.coverImage != null) {
            //视频和封面都回来才展示
            return true;
        }
        return result.staticImage != null; //或者兜底图回来
    }
}
