/*
 * Animates its children from full screen down to a target rectangle. While a reveal runs, each
 * child is drawn through a rounded clip whose edges move from the screen edges to bounds as
 * progress goes from 0 to 1 over 500 ms. At 70% progress a 150 ms fade of the whole view to
 * transparent begins. startReveal cancels any earlier reveal and reports start and end to a
 * RevealCallback, and detaching cancels the animator. The screen size is read once at construction
 * and is the rectangle's starting size.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;

public class ViewClipAdView extends RelativeLayout {
    /**
     * 背景矩形区域，（ left、 top 、 right、 bottom
     */
    private int[] bounds;
    @Nullable
    private Path clipPath;
    private float progress;
    /**
     * Set on the first animation update and never cleared here, so the clip at progress 1 stays in
     * place after the reveal ends.
     */
    private boolean revealing;
    private int screenWidth;
    private int screenHeight;
    private ValueAnimator revealAnimator;
    private boolean fadeStarted;
    private boolean animationDone;

    public ViewClipAdView(Context context) {
        super(context);
        initScreen(context);
    }

    public ViewClipAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreen(context);
    }

    public ViewClipAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScreen(context);
    }

    boolean attached;

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (revealing && bounds != null && bounds.length == 4) {
            canvas.save();
            if (clipPath != null) {
                // The path is rebuilt for every child on every frame. Without this reset, rounded
                // rects from earlier draws would pile up and the clip would grow.
                clipPath.reset();
            }

            // Example with a 1080 x 1920 screen and bounds {100, 200, 980, 700}: progress 0 gives
            // the full screen, 0.5 gives (50, 100, 1030, 1310), and 1 gives bounds exactly.
            RectF rectF = new RectF(bounds[0] * progress,
                    bounds[1] * progress,
                    screenWidth - (screenWidth - bounds[2]) * progress,
                    screenHeight - (screenHeight - bounds[3]) * progress);
            clipPath.addRoundRect(rectF, AdCommonUtils.dpToPx(getContext(), 8), AdCommonUtils.dpToPx(getContext(), 8), Path.Direction.CW);
            canvas.clipPath(clipPath);
            boolean result = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return result;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (revealAnimator != null) {
            revealAnimator.cancel();
        }
    }

    private void initScreen(Context context) {
        clipPath = new Path();
        // On API 16 and below drawing goes to software, since hardware-accelerated canvases there
        // don't support clipPath.
        if (Build.VERSION.SDK_INT <= 16) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        screenWidth = DeviceUtils.getScreenWidth(context);
        screenHeight = DeviceUtils.getScreenHeight(context);
    }

    /**
     * Cancelling a running animator also fires its onAnimationEnd, so the earlier callback
     * receives onRevealEnd before the new reveal starts.
     */
    public final void startReveal(int[] bounds, RevealCallback callback) {
        this.bounds = bounds;
        if (revealAnimator != null) {
            revealAnimator.cancel();
        }
        fadeStarted = false;
        animationDone = false;
        revealAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        revealAnimator.setDuration(500);
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue instanceof Float) {
                    revealing = true;
                    progress = (float) animatedValue;
                    postInvalidate();

                    // The fade starts about 350 ms in and lasts 150 ms, so it ends together with
                    // the clip animation.
                    if (progress >= 0.7f && !fadeStarted) {
                        fadeStarted = true;
                        ObjectAnimator animator = ObjectAnimator.ofFloat(ViewClipAdView.this, "alpha", 1f, 0f);
                        animator.setDuration(150);
                        animator.start();
                    }
                }
            }
        });
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                if (callback != null) {
                    callback.onRevealStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Also reached when the animator is cancelled, either by detach or by a new
                // startReveal.
                if (callback != null) {
                    callback.onRevealEnd();
                }
            }
        });
        revealAnimator.start();
    }

    public interface RevealCallback {

        void onRevealStart();

        void onRevealEnd();
    }
}
