/*
 * Wraps the Lottie animation view with two behaviours that every constructor sets up through init.
 * On API level 24 it switches to software rendering. On each animation repeat it cancels the
 * animation if the view is no longer attached to a window or no longer shown. A looping animation
 * therefore stops at its next cycle boundary once it leaves the screen, rather than running on
 * while nobody can see it.
 */
package com.ximalaya.ting.android.adsdk.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ILottieAnimationView;

public class AdLottieAnimationView extends LottieAnimationView implements ILottieAnimationView {
    public AdLottieAnimationView(Context context) {
        super(context);
        init();
    }

    public AdLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after each super(...) call, so setRenderMode and addAnimatorListener act on a view the
     * Lottie superclass has already set up.
     */
    private void init() {
        configureRenderMode();
        addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            // Repeat is the only callback that checks visibility. A non-looping animation that
            // ends or is cancelled is left alone, and a looping one that is detached stops at its
            // next repeat rather than at once.
            @Override
            public void onAnimationRepeat(Animator animation) {
                cancelIfDetached();
            }
        });
    }

    /**
     * Uses software rendering on API level 24.
     */
    private void configureRenderMode() {
        if (Build.VERSION.SDK_INT == 24) {
            setRenderMode(RenderMode.SOFTWARE);
        }
    }

    /**
     * Cancels the animation when the view is detached or not shown.
     */
    private void cancelIfDetached() {

        // if view is detached or not shown
        if (!isViewAttached(this) || !isShown()) {
            cancelAnimation();
        }
    }

    /**
     * isAttachedToWindow exists from API 19. Older releases fall back to a non-null window token,
     * which a view holds only while it is attached.
     */
    private static boolean isViewAttached(@NonNull View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            return view.isAttachedToWindow();
        } else {
            return view.getWindowToken() != null;
        }
    }

    private void drawSafely(Canvas canvas){
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLayerTypeSafely(int layerType, @Nullable Paint paint){
        try {
            super.setLayerType(layerType, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
