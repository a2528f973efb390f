/*
 * Glide bitmap transformation that first lets CenterInside scale the image to fit the requested
 * size, then redraws the scaled bitmap as a rounded rectangle on a new bitmap of the same size.
 * The corner radius is the dp value given to the constructor, converted to pixels. It is kept in a
 * static field, so every instance draws with the radius set by the most recently constructed one.
 */
package com.smart.app.jijia.novel.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.smart.app.jijia.novel.util.DensityUtil;

import java.security.MessageDigest;

public class GlideRoundTransform extends CenterInside {

    private static float radius = 10f;

    public GlideRoundTransform(Context context) {
        // Defaults to a 10 dp radius.
        this(context, 10);
    }

    public GlideRoundTransform(Context context, int dp) {
        super();
        this.radius = DensityUtil.dp2px(context, dp);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Rounding is applied to the already scaled bitmap, so the corners follow the fitted size
        // rather than the original image size.
        Bitmap transform = super.transform(pool, toTransform, outWidth, outHeight);
        return roundBitmap(pool,transform);
    }

    /**
     * Returns null for a null source. Otherwise it reuses a pooled ARGB_8888 bitmap of the
     * source's size when the pool has one. The clamped shader paints source pixels only inside the
     * rounded rectangle, so the corners outside it are not drawn.
     */
    private static Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

}
