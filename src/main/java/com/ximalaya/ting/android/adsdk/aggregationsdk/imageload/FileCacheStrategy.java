/*
 * Prepares material for ads whose main asset is a preloaded archive, with the cover image as a
 * fallback. isDownloaded looks up the archive in the preload cache and requires the cached folder
 * to contain an index page. fillResult starts the cover download on a background task and, when
 * allowed, asks the preload manager for the archive's file. It then waits on a latch only if
 * neither asset is set yet. isComplete accepts an existing backup file or a cover bitmap.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.aggregationsdk.error.AdListUtils;
import com.ximalaya.ting.android.adsdk.base.image.ImageUtils;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.landingpage.DataListener;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class FileCacheStrategy extends ImageStrategy {

    @Override
    public boolean isDownloaded(FeedAd ad) {
        // Looked up by zipUrl. A null or empty path means nothing has been preloaded for this ad.
        String path = PreloadAdManager.getInstance().getCachedPath(ad.zipUrl);

        if(!TextUtils.isEmpty(path)){
            // replace removes every ".0" in the path, not only a trailing one. For example,
            // "/cache/ad.0" becomes "/cache/ad".
            path = path.replace(".0","");
        }
        File cacheFile = null;

        if(!TextUtils.isEmpty(path)){
            cacheFile = new File(path);
        }
        // If findIndexHtml returns an empty value, the folder exists but lacks the page, so the ad
        // still counts as not downloaded.
        if (cacheFile != null && cacheFile.exists()
                && !TextUtils.isEmpty(AdCommonUtils
                .findIndexHtml(cacheFile))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void fillResult(@NonNull final FeedAd ad, @NonNull final SplashAdMaterial result) {
        // The cover task counts this down once, after staticImage is assigned, so the caller can
        // wait for the cover when no backup file has arrived.
        final CountDownLatch latch = new CountDownLatch(1);
        // The cover download is queued so that the archive lookup below runs at the same time
        // instead of after it.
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
                latch.countDown();
            }
        });

        // The archive lookup runs only when canLoadNow allows it. Otherwise the method relies on
        // the cover alone.
        if (AdListUtils.canLoadNow(XmAdSdk.getInstance().context, result)) {
            PreloadAdManager.getInstance().notifyCallback(new DataListener() {
                @Override
                public void onParams(@Nullable Map<String, String> params) {
                    if (params != null) {
                        String path = params.get(ad.zipUrl);
                        if (!TextUtils.isEmpty(path)) {
                            File f = new File(path);
                            if (f.exists()) {
                                // The file is kept only if it exists on disk. Whether this happens
                                // before the check below depends on when the preload manager
                                // invokes the listener.
                                result.backupFile = f;
                            }
                        }
                    }
                }
            }, java.util.Collections.singleton(ad.zipUrl));
        }

        // Waits only when neither field is set at this point. If a backup file is already set, the
        // method returns and the cover may still be written later by its task.
        if (result.backupFile == null && result.staticImage == null) {
            //优先返回备用文件，也兼容备用文件下载失败的情况
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early. The method then returns with whatever fields
                // are set, and isComplete decides the outcome.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isComplete(@NonNull SplashAdMaterial result) {
        // exists() is checked again here because the file recorded during fillResult may no longer
        // be on disk.
        if (result.backupFile != null && result.backupFile.exists()) {
            return true;
        }
        return result.staticImage != null;
    }
}
