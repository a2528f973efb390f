// Stand-in for the android-query library (com.androidquery), which Maven Central does not serve: it
// finds views under a root and hands image loading on to Glide.
package com.androidquery;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/** Acts on the view last selected by id() under the root view. */
public class AQuery {
    private final View root;
    private View view;

    public AQuery(View root) {
        this.root = root;
        this.view = root;
    }

    public AQuery id(int id) {
        view = root.findViewById(id);
        return this;
    }

    public AQuery text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public AQuery clear() {
        if (view instanceof ImageView) {
            Glide.with(view).clear(view);
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof TextView) {
            ((TextView) view).setText("");
        }
        return this;
    }

    public AQuery image(String url, boolean memCache, boolean fileCache) {
        if (view instanceof ImageView && url != null) {
            Glide.with(view).load(url).apply(options(memCache, fileCache)).into((ImageView) view);
        }
        return this;
    }

    /** Loads the image and hands the bitmap to the callback, which shows it by default. */
    public AQuery image(final String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId,
                        final BitmapAjaxCallback callback) {
        if (!(view instanceof ImageView) || url == null) {
            return this;
        }
        final ImageView iv = (ImageView) view;
        RequestOptions options = options(memCache, fileCache);
        if (targetWidth > 0) {
            // Glide's override(size) bounds both sides by targetWidth; android-query scales by
            // width alone.
            options = options.override(targetWidth);
        }
        if (fallbackId != 0) {
            options = options.error(fallbackId);
        }
        Glide.with(iv).asBitmap().load(url).apply(options).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                callback.deliver(url, iv, bitmap, new AjaxStatus(AjaxStatus.OK, "OK"));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.deliver(url, iv, null, new AjaxStatus(AjaxStatus.NETWORK_ERROR, "load failed"));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        return this;
    }

    private static RequestOptions options(boolean memCache, boolean fileCache) {
        return new RequestOptions().skipMemoryCache(!memCache)
                .diskCacheStrategy(fileCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
    }
}
