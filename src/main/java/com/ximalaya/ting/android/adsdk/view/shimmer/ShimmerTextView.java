/*
 * While shimmering, the text is drawn through a shader that runs from the text colour to the
 * reflection colour and back, shifted by gradientX; the shader is dropped when shimmering stops.
 * The gradient is rebuilt on each size change, and on colour changes after setup. The first size
 * change marks the view as set up and tells the callback once, so an animation can start from
 * there.
 */
package com.ximalaya.ting.android.adsdk.view.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose text shows a moving reflection band: a gradient from the text colour through
 * the reflection colour and back, shifted by gradientX (ShimmerHelper animates it).
 */
public class ShimmerTextView extends TextView {

    /** Told once the view has its size, so the shimmer can start. */
    public interface AnimationSetupCallback {
        void onSetupAnimation(ShimmerTextView target);
    }

    private int reflectionColor = 0xFFFFFFFF;
    private float gradientX;
    /**
     * Becomes true on the first size change and is never reset; a callback set after that is not
     * told, so callers can check isSetUp instead.
     */
    private boolean setUp;
    private boolean shimmering;
    private LinearGradient gradient;
    private final Matrix matrix = new Matrix();
    private AnimationSetupCallback callback;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setReflectionColor(int color) {
        reflectionColor = color;
        if (setUp) {
            resetGradient();
            invalidate();
        }
    }

    public boolean isSetUp() {
        return setUp;
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        this.callback = callback;
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        invalidate();
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
        // The shader has to be cleared here because onDraw only sets it and the paint keeps it, so
        // without this the band would stay frozen on the text.
        if (!shimmering) {
            getPaint().setShader(null);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetGradient();
        if (!setUp) {
            setUp = true;
            if (callback != null) {
                callback.onSetupAnimation(this);
            }
        }
    }

    private void resetGradient() {
        int textColor = getCurrentTextColor();
        float width = Math.max(1, getWidth());
        gradient = new LinearGradient(-width, 0, 0, 0, new int[]{textColor, reflectionColor, textColor},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shimmering && gradient != null) {
            // Unshifted, the band spans -width to 0; the doubled shift moves its centre from
            // -width/2 to 3width/2 as gradientX runs from 0 to width. Example: width 100 and
            // gradientX 50 shift it by 100, which puts the reflection at x 50.
            matrix.setTranslate(2 * gradientX, 0);
            gradient.setLocalMatrix(matrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
    }
}
