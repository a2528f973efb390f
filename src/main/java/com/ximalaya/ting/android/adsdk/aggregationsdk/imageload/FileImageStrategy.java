/*
 * Prepares material for ads that pair a preloaded video, keyed by videoCover, with the cover image
 * as a fallback. isDownloaded checks the preload cache for the video file. fillResult queues the
 * cover download and, when allowed, requests the video through the preload manager. It blocks on a
 * latch only if neither result is set yet. isComplete prefers an existing video file and otherwise
 * accepts the cover bitmap.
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

public final class FileImageStrategy extends ImageStrategy {

    @Override
    public boolean isDownloaded(FeedAd ad) {
        String videoPath = PreloadAdManager.getInstance().getCachedPath(ad.videoCover);

        // An empty cached path and a path whose file is gone from disk both count as not
        // downloaded.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            return false;
        }
        return true;
    }

    @Override
    public void fillResult(@NonNull final FeedAd ad, @NonNull final SplashAdMaterial result) {
        // downloadUrls takes a set, so the single video URL is wrapped in one.
        final Set<String> urlSet = new HashSet<>();
        urlSet.add(ad.videoCover);

        // The cover task releases this once, after it assigns staticImage, whether that value is
        // null or not.
        final CountDownLatch latch = new CountDownLatch(1);
        TaskManager.getInstance().runMaxPriority(new Runnable() {
            @Override
            public void run() {
                IImageSource imageSource =  XmAdSdk.getInstance().getImageSource();
                Bitmap bitmap = null;
                if (imageSource != null) {
                    // This task downloads ad.cover, not the video, so staticImage holds the
                    // fallback picture.
                    Drawable drawable = imageSource.downloadImageSync(ad.cover);
                    bitmap = ImageUtils.toBitmap(drawable);
                }
                result.staticImage = bitmap;
                latch.countDown();
            }
        });

        if (AdListUtils.canLoadNow(XmAdSdk.getInstance().context, result)) {
            // The listener receives a map from URL to local path. Only the entry keyed by
            // videoCover is read, and only an existing file is kept.
            PreloadAdManager.getInstance().downloadUrls(urlSet, new DataListener() {
                @Override
                public void onParams(@Nullable Map<String, String> params) {
                    if (params != null) {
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
        }

        // If the video path was delivered before this check, the method returns at once and the
        // cover may finish later. Otherwise it waits for the cover task.
        if (result.videoFile == null && result.staticImage == null) {
            //优先返回视频，也兼容视频下载失败的情况
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isComplete(@NonNull SplashAdMaterial result) {
        // A video file still on disk takes priority over the cover.
        if (result.videoFile != null && result.videoFile.exists()) {
            return true;
        }
        return result.staticImage != null;
    }
}
