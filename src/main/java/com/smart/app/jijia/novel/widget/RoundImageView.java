/*
 * An ImageView whose draw puts the normal image drawing between two RoundCornerHelper calls, one
 * before and one after. The corner radius and shape setters pass their values straight to that
 * helper. Every constructor ends in the four-argument one, so the helper always exists and
 * receives the XML attributes.
 */
package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class RoundImageView extends ImageView {
    private final RoundCornerHelper cornerHelper;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        cornerHelper = new RoundCornerHelper(context,  this,attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // The helper calls must stay in this order around super.draw. Overriding draw rather than
        // onDraw puts the background and foreground inside the same pair of calls.
        cornerHelper.beforeDraw(canvas);
        super.draw(canvas);
        cornerHelper.afterDraw(canvas);
    }

    public void setCornerRadius(int radius){
        cornerHelper.setCornerRadius(radius);
    }

    public void setShape(int shape) {
        cornerHelper.setShape(shape);
    }
}
