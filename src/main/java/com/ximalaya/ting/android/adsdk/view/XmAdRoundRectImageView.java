/*
 * An ImageView that, when a corner radius is set, paints its drawable as a rounded rectangle
 * filling the whole view. The drawable is converted to a bitmap and wrapped in a BitmapShader
 * scaled to the view size. That shader is cached until getDrawable returns a different object.
 * With no drawable, a zero radius or no bitmap, it falls back to ImageView's own drawing.
 */
package com.ximalaya.ting.android.adsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;

public class XmAdRoundRectImageView extends ImageView {

    /**
     * Corner radius in pixels from the round attribute. It stays 0, which disables rounding, if
     * reading the attributes throws.
     */
    private float radius;
    private final Paint paint;
    private final Matrix matrix;
    private BitmapShader shader;
    private final RectF rectBounds = new RectF();

    public XmAdRoundRectImageView(Context context) {
        this(context, null);
    }

    public XmAdRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XmAdRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray(context, "XmAdRoundRectImageView"), defStyleAttr, 0);
            radius = ta.getDimension(ResourceHelper.getStyleableId(context, "XmAdRoundRectImageView_round"), 0.0f);
            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
    }

    /**
     * The drawable the cached shader was built from, compared by reference, so changing a
     * drawable's content in place does not trigger a rebuild.
     */
    private Drawable lastDrawable;
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        float scaleX = 1f;
        float scaleY = 1f;
        if (drawable != null && radius != 0) {
            // rebuild the rounded shader only when a new drawable is set
            if (lastDrawable != drawable) {
                Bitmap bitmap = null;
                shader = null;
                lastDrawable = drawable;
                bitmap = drawableToBitmap(drawable);

                if (bitmap != null) {
                    shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                    // Each axis is scaled separately so the bitmap fills the view, stretching it
                    // whatever the scaleType. For example, a 200x100 bitmap in a 400x300 view
                    // scales by 2 horizontally and 3 vertically.
                    scaleX = bitmap.getWidth() != getWidth() ? getWidth() * 1.0f / bitmap.getWidth() : 1f;
                    scaleY = bitmap.getHeight() != getHeight() ? getHeight() * 1.0f / bitmap.getHeight() : 1f;
                }

                if (shader != null) {
                    matrix.setScale(scaleX, scaleY);
                    shader.setLocalMatrix(matrix);
                    // The matrix and shader stay attached to paint, so later frames reuse this
                    // scale without recomputing it.
                    paint.setShader(shader);

                    rectBounds.set(0, 0, getWidth(), getHeight());
                    canvas.drawRoundRect(rectBounds, radius, radius, paint);
                } else {
                    super.onDraw(canvas);
                }
            } else if (shader != null) {
                rectBounds.set(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(rectBounds, radius, radius, paint);
            } else {
                // The drawable is unchanged, but its earlier conversion produced no shader, so
                // ImageView draws it normally.
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable hands back its own bitmap. Any other drawable is rasterised into a
            // new ARGB_8888 bitmap below.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A non-positive intrinsic size, such as the -1 a colour drawable reports, falls back to
        // the view's current size on that axis.
        int intrinsicWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

}
