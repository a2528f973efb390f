/*
 * Implements IImageSource on top of the SDK's ImageLoader and the disk cache in CacheProvider.
 * displayImage and downloadImage load asynchronously and report to an optional callback,
 * downloadImageSync blocks for a drawable, hasDownload asks the loader's cache, and
 * deleteDownloadImage drops a URL from disk.
 */
package com.ximalaya.ting.android.adsdk.net;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.image.CacheProvider;
import com.ximalaya.ting.android.adsdk.base.image.DiskImageCache;
import com.ximalaya.ting.android.adsdk.base.image.ImageLoader;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;

import java.io.IOException;

public final class ImageSourceImpl implements IImageSource {
    @Override
    public final void deleteDownloadImage(String url) {
        ImageLoader.InstanceHolder.getInstance();
        CacheProvider imageCache = CacheProvider.SingletonHolder.getInstance();
        if (imageCache != null) {
            DiskImageCache diskCache = imageCache.diskCache;
            if (diskCache != null) {
                diskCache.remove(url);
            }
        }
    }

    @Override
    public final void displayImage(final String url, final ImageView imageView, final Options options, final ISourceDisplayCallBack callback) {
        ImageLoader.InstanceHolder.getInstance().load(url, new ImageLoader.ImageCallback() {

            @Override
            public final void onLoadStart() {
                // At load start the view shows options.errorResId and the callback gets a null
                // drawable, so a caller can see two onResponse calls for one load: null first,
                // then the drawable.
                if (options != null) {
                    imageView.setImageResource(options.errorResId);
                }
                if (callback != null) {
                    callback.onResponse(url, null);
                }
            }

            @Override
            public final void onLoadSuccess(ImageLoader.ImageContainer imageContainer) {
                // The callback is told before the drawable is set on the view.
                if (callback != null) {
                    callback.onResponse(url, imageContainer.drawable);
                }
                imageView.setImageDrawable(imageContainer.drawable);
            }

            @Override
            public final void onLoadFailed() {
                // On failure the view shows defaultImageSource, and the callback gets no call.
                if (options != null) {
                    imageView.setImageResource(options.defaultImageSource);
                }
            }
        });
    }

    @Override
    public final void downloadImage(String url, @Nullable final ISourceDisplayCallBack iSourceDisplayCallBack, boolean useAdStrategy) {
        ImageLoader.InstanceHolder.getInstance().load(url, new ImageLoader.ImageCallback() {

            @Override
            public final void onLoadStart() {
                if (iSourceDisplayCallBack != null) {
                    iSourceDisplayCallBack.onResponse(url, null);
                }
            }

            @Override
            public final void onLoadSuccess(ImageLoader.ImageContainer imageContainer) {
                if (iSourceDisplayCallBack != null) {
                    iSourceDisplayCallBack.onResponse(url, imageContainer.drawable);
                }
            }

            @Override
            public final void onLoadFailed() {
            }
        });
    }

    @Override
    public final Drawable downloadImageSync(String url) {
        // Loads with CENTER_INSIDE and reads the drawable straight from the container loadSync
        // returns.
        return ImageLoader.InstanceHolder.getInstance().loadSync(url, ImageView.ScaleType.CENTER_INSIDE).drawable;
    }

    @Override
    public final boolean hasDownload(String url) {
        // Delegates to the loader's cache check for this URL.
        return ImageLoader.InstanceHolder.getInstance().hasCachedDrawable(url);
    }
}
