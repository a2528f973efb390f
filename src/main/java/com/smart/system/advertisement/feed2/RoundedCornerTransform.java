/*
 * Glide bitmap transformation that first scales an image with CenterInside and then redraws the
 * result into an ARGB_8888 bitmap clipped to a rounded rectangle. The corner radius is fixed per
 * instance and converted from dp to pixels in the constructor, and equals and hashCode compare
 * only that radius.
 */
package com.smart.system.advertisement.feed2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.smart.system.advertisement.util.display.DensityUtils;

import java.security.MessageDigest;

public class RoundedCornerTransform extends CenterInside {

    /**
     * Corner radius in pixels for this instance.
     */
    private float radius = 10f;

    public RoundedCornerTransform(Context context, int dp) {
        this.radius = DensityUtils.dp2px(context, dp);
    }

    private Bitmap roundBitmap(BitmapPool pool,Bitmap squared) {

        if (squared == null) {
            return null;
        }

        // Reuses a pooled bitmap of the same size when one is available and otherwise allocates a
        // new one, so the output keeps the scaled input's width and height.
        Bitmap result = pool.get(squared.getWidth(), squared.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(squared.getWidth(), squared.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader supplies the scaled source pixels, so drawing the rounded rectangle copies
        // the image and leaves the four corner areas outside the curve undrawn.
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, squared.getWidth(), squared.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransform && ((RoundedCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return RoundedCornerTransform.class.getName().hashCode() * 31 + Float.floatToIntBits(radius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        // CenterInside runs first, so the corners are rounded on the already scaled bitmap rather
        // than on the original source.
        Bitmap broundBitmap = super.transform(pool, source, outWidth, outHeight);
        return roundBitmap(pool, broundBitmap);
    }

}
