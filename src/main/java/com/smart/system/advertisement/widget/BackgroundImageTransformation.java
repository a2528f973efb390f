package com.smart.system.advertisement.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation for the backdrop behind an ad image: the image is shrunk and stretched back,
 * which blurs it, then darkened so the image in front stands out.
 */
public class BackgroundImageTransformation extends BitmapTransformation {
    private static final String ID = "com.smart.system.advertisement.widget.BackgroundImageTransformation";

    public BackgroundImageTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Shrinking to an eighth and scaling back blurs the image: 400x240 becomes 50x30. At least
        // 1 pixel each way keeps tiny images valid.
        int w = Math.max(1, toTransform.getWidth() / 8);
        int h = Math.max(1, toTransform.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        // A non-positive target size falls back to the source's own size.
        Bitmap result = Bitmap.createScaledBitmap(small, outWidth > 0 ? outWidth : toTransform.getWidth(), outHeight > 0 ? outHeight : toTransform.getHeight(), true);
        // drawColor needs a mutable bitmap, so an immutable result is copied first.
        Bitmap mutable = result.isMutable() ? result : result.copy(Bitmap.Config.ARGB_8888, true);
        // Alpha 96 of 255 lays about 38% black over the image.
        new Canvas(mutable).drawColor(Color.argb(96, 0, 0, 0));
        return mutable;
    }

    /**
     * All instances transform alike, so they share one cache key and compare equal. Key, equals
     * and hashCode must change together.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BackgroundImageTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
