/*
 * A Lottie animation view that registers its own animator listener in every constructor. On each
 * repeat it cancels the animation if the view is detached or not shown, so a looping animation
 * does not keep running off screen. In debug builds it logs start and repeat events with the
 * view's resource name and the animation name read by reflection. Exceptions thrown while setting
 * the layer type are caught and printed.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.miyataopensdk.common.util.reflect.ReflectUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

public class XmLottieAnimationView extends LottieAnimationViewCompat {
    private static final String TAG = XmLottieAnimationView.class.getSimpleName();
    /**
     * Read once when the class loads, so later changes to the debug constant are not seen.
     */
    private static boolean IS_DEBUG = ConstantsOpenSdk.isDebug;

    public XmLottieAnimationView(Context context) {
        super(context);
        init();
    }

    public XmLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XmLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private class XmAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            dumpInfo("onAnimationStart");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            stopIfDetached();

            dumpInfo("onAnimationRepeat");
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }
    }
    private void init() {
        addAnimatorListener(new XmAnimatorListener());
    }
    private void stopIfDetached() {
        // isShown is false when this view or any ancestor is not visible, so hiding a parent also
        // stops the loop at its next repeat.
        if (!ViewCompat.isAttachedToWindow(this) || !isShown()) {
            cancelAnimation();
        }
    }

    @Override
    public void setLayerType(int layerType, @Nullable Paint paint) {
        try {
            super.setLayerType(layerType, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dumpInfo(String msg) {
        if (IS_DEBUG) {
            String jdsId = null;
            try {
                // getResourceName throws when the view has no id or the id has no name; the
                // exception is caught and null is logged instead.
                jdsId = getResources().getResourceName(getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            String animationName = getAnimationName();
            Logger2.log(TAG, msg + " id: " + jdsId + ", animationName: " + animationName);
        }
    }

    private String getAnimationName() {
        try {
            // Reads the field named animationName by reflection; any failure returns null, which
            // is logged as is.
            return (String) ReflectUtil.getFieldValue(this, "animationName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
