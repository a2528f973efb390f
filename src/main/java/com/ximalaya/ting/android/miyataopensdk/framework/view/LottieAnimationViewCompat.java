/*
 * A LottieAnimationView that catches any Exception thrown while drawing and logs it through
 * Logger2, so a failing frame skips the rest of its drawing instead of crashing the draw pass.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;

public class LottieAnimationViewCompat extends LottieAnimationView {
    public LottieAnimationViewCompat(Context context) {
        super(context);
    }

    public LottieAnimationViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            Logger2.log(e);
        }
    }
}
