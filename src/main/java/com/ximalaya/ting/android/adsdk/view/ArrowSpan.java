/*
 * Replaces the spanned text with a square drawable whose side is 80% of the paint's text size,
 * centred vertically in the line; with no drawable the span takes no width and draws nothing.
 */
package com.ximalaya.ting.android.adsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/** Draws a drawable (the arrow) in place of the spanned text, sized to the text and centred on it. */
public class ArrowSpan extends ReplacementSpan {
    private final Drawable drawable;

    public ArrowSpan(Context context, int drawableId) {
        drawable = drawableId != 0 ? context.getResources().getDrawable(drawableId) : null;
    }

    private int size(Paint paint) {
        // Example: 20px text gives a 16px square; the int cast truncates, so 15px text gives 12.
        return (int) (paint.getTextSize() * 0.8f);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return drawable != null ? size(paint) : 0;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        if (drawable == null) {
            return;
        }
        int size = size(paint);
        // Centres the square between the line's top and bottom: top 0, bottom 30 and size 16 give
        // 7. Save and restore keep the shift off whatever is drawn later.
        int drawTop = top + (bottom - top - size) / 2;
        drawable.setBounds(0, 0, size, size);
        canvas.save();
        canvas.translate(x, drawTop);
        drawable.draw(canvas);
        canvas.restore();
    }
}
