/*
 * Prepares material without blocking the caller. fillResult queues the cover download and, when
 * allowed, requests the video through the preload manager. It also queues a third task that starts
 * downloads of the giant cover and, if allowed, the giant video. It returns immediately, so
 * isComplete sees only what has arrived by the time loadImage checks it. loadImage can therefore
 * return null while the downloads are still running.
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

/**
 * 异步下载素材，不等待下载完成
 */
public final class PrefetchStrategy extends ImageStrategy {

    @Override
    public boolean isDownloaded(FeedAd ad) {
        // Readiness depends on the video alone, looked up in the preload cache and then on disk.
        String videoPath = PreloadAdManager.getInstance().getCachedPath(ad.videoCover);

        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            return false;
        }
        return true;
    }

    @Override
    public void fillResult(@NonNull final FeedAd ad, @NonNull final SplashAdMaterial result) {

        // There is no latch here. staticImage is set whenever this task finishes, possibly after
        // loadImage has already returned.
        TaskManager.getInstance().runMaxPriority(new Runnable() {
            @Override
            public void run() {
                IImageSource imageSource =  XmAdSdk.getInstance().getImageSource();
                Bitmap bitmap = null;
                if (imageSource != null) {
                    Drawable drawable = imageSource.downloadImageSync(ad.cover);
                    bitmap = ImageUtils.toBitmap(drawable);
                }
                result.staticImage = bitmap;
            }
        });

        // The video is requested only when canLoadNow allows it.
        if (AdListUtils.canLoadNow(XmAdSdk.getInstance().context, result)) {
            Set<String> urlSet = new HashSet<>();
            urlSet.add(ad.videoCover);
            // Whether videoFile is set before fillResult returns depends on when the preload
            // manager calls this listener.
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
        // Runs in the background so the giant assets do not delay the return. None of their
        // results are stored in the material.
        TaskManager.getInstance().runMaxPriority(new Runnable() {
            @Override
            public void run() {
                // Nothing from this call is assigned to the material.
                XmAdSdk.getInstance().getImageSource().downloadImage(ad.giantCover, null, true);
                // 判断是否可以预加载大图
                if (AdListUtils.canLoadNow(XmAdSdk.getInstance().context, result)) {
                    Set<String> urlSet = new HashSet<>();
                    urlSet.add(ad.giantVideoCover);
                    // With a null listener, no path is recorded for the giant video.
                    PreloadAdManager.getInstance().downloadUrls(urlSet, null);
                }
            }
        });
    }

    @Override
    public boolean isComplete(@NonNull SplashAdMaterial result) {
        // A video file still on disk takes priority over the static cover.
        if (result.videoFile != null && result.videoFile.exists()) {
            return true;
        }
        return result.staticImage != null; //或者兜底图回来
    }
}
