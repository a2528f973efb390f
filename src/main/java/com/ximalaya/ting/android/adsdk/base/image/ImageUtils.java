/*
 * Static image helpers: one tests a URL for ".gif", ".GIF" or ".webp", and the other gets a Bitmap
 * from a plain or frame-sequence drawable.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.bridge.view.AdFrameSequenceDrawable;

public final class ImageUtils {
    public static boolean isGifUrl(String gifurl) {
        // A match must start after index 0: "a.gif" gives 1 and returns true, while ".gif" alone
        // gives 0 and returns false; only lowercase ".webp" is matched.
        return !TextUtils.isEmpty(gifurl) && (
                gifurl.indexOf(".gif") > 0 ||
                        gifurl.indexOf(".GIF") > 0 ||
                        gifurl.indexOf(".webp") > 0);
    }

    /**
     * Frame-sequence drawables yield their first frame; null and any other drawable type yield
     * null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof AdFrameSequenceDrawable) {
            return ((AdFrameSequenceDrawable) drawable).getFirstFrame();
        }
        return null;
    }
}
