/*
 * Prepares material for carousel-style ads built from the bootUps list. isDownloaded requires
 * every entry's cover, carousel covers and video to be cached already. When the material's
 * hasMaterial flag is set, fillResult downloads the first entry's images into drawableCache, keyed
 * by URL. Otherwise it fetches only the ad's own cover as a static bitmap and may report the ad.
 * isComplete accepts either outcome.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.imageload;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.aggregationsdk.error.AdListUtils;
import com.ximalaya.ting.android.adsdk.base.image.ImageUtils;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.data.CarouselAd;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MultiImageStrategy extends ImageStrategy {

    @Override
    public boolean isComplete(@NonNull SplashAdMaterial result) {
        // hasMaterial alone counts as complete, whatever drawableCache holds.
        return result.hasMaterial || result.staticImage != null;
    }

    @Override
    public boolean isDownloaded(FeedAd ad) {
        // A null ad or an empty list counts as not downloaded, so carousel material is never ready
        // without entries.
        if (ad == null || AdCommonUtils.isCollectionEmpty(ad.bootUps)) {
            return false;
        }
        IImageSource imageSource = XmAdSdk.getInstance().getImageSource();
        // Null entries are skipped. The first missing asset returns false at once.
        for (CarouselAd loadingAd : ad.bootUps) {
            if (loadingAd != null) {

                // An entry with no cover passes this check; only a non-empty cover has to be
                // cached.
                if (!TextUtils.isEmpty(loadingAd.cover)
                        && !imageSource.hasDownload(loadingAd.cover)) {
                    return false;
                }

                if (!AdCommonUtils.isCollectionEmpty(loadingAd.carouselCovers)) {
                    for (String carouselCover : loadingAd.carouselCovers) {
                        // Each carousel cover is checked without an emptiness test, unlike the
                        // single cover above.
                        if (!imageSource.hasDownload(carouselCover)) {
                            return false;
                        }
                    }
                }

                if (!TextUtils.isEmpty(loadingAd.videoCover)) {

                    // The video is checked through the preload cache and then the file on disk.
                    String videoPath = PreloadAdManager.getInstance().getCachedPath(loadingAd.videoCover);

                    if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                        return false;
                    }

                }
            }
        }
        return true;
    }

    @Override
    public void fillResult(@NonNull final FeedAd ad, @NonNull SplashAdMaterial result) {
        if (result.hasMaterial) {
            List<CarouselAd> bootUps = ad.bootUps;
            if (bootUps != null) {
                // Only the first entry is loaded into the cache, so the list must hold at least
                // one entry on this path.
                CarouselAd loadingAd = bootUps.get(0);
                IImageSource imageSource =  XmAdSdk.getInstance().getImageSource();
                //需要拿到的全部下载出来
                result.drawableCache.put(loadingAd.cover, imageSource.downloadImageSync(loadingAd.cover));

                if (loadingAd.carouselCovers != null) {
                    for (String carouselCover : loadingAd.carouselCovers) {
                        // Each carousel cover is downloaded synchronously in list order, so the
                        // caller waits for all of them before fillResult returns.
                        result.drawableCache.put(carouselCover, imageSource.downloadImageSync(carouselCover));
                    }
                }
            }
        } else {
            IImageSource imageSource =  XmAdSdk.getInstance().getImageSource();
            if (imageSource != null) {
                Drawable drawable = imageSource.downloadImageSync(ad.cover);
                result.staticImage = ImageUtils.toBitmap(drawable);
            }

            // Reports this single ad, with true as the second argument, only when canLoadNow
            // allows it.
            if (AdListUtils.canLoadNow(XmAdSdk.getInstance().context, result)) {
                List<FeedAd> list = new ArrayList<>();
                list.add(ad);
                AdListUtils.reportAds(list, true);
            }
        }
    }
}
