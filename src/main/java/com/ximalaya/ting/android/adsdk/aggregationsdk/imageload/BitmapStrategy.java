/*
 * Fetches only the ad's cover image and turns it into a bitmap on the calling thread. The ad
 * counts as downloaded when the SDK image source already holds the cover, and the material is
 * complete once a static bitmap is set.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.image.ImageUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;

public final class BitmapStrategy extends ImageStrategy {

    @Override
    public boolean isComplete(@NonNull SplashAdMaterial result) {
        // A null bitmap leaves the material incomplete, whether it comes from a missing image
        // source or from a null drawable.
        return (result.staticImage != null);
    }

    @Override
    public boolean isDownloaded(FeedAd ad) {
        IImageSource imageSource = XmAdSdk.getInstance().getImageSource();
        // Without an image source nothing can be cached, so the ad reports as not downloaded.
        if (imageSource != null && imageSource.hasDownload(ad.cover)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void fillResult(@NonNull FeedAd ad, @NonNull SplashAdMaterial result) {
        IImageSource imageSource =  XmAdSdk.getInstance().getImageSource();
        Bitmap bitmap = null;
        if (imageSource != null) {
            // Blocks the caller until the download returns. staticImage is assigned even when the
            // result is null, which replaces any earlier value.
            Drawable drawable = imageSource.downloadImageSync(ad.cover);
            bitmap = ImageUtils.toBitmap(drawable);
        }
        result.staticImage = bitmap;
    }
}
