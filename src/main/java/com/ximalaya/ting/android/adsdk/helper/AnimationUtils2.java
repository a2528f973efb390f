/*
 * Runs two one-shot view animations and reports their end through AnimationCallback. fadeOutViews
 * fades one or two views to transparent in 100 ms. slideInView shows a view, waits 1300 ms, then
 * slides it up from 60 dp below while fading it in over 300 ms.
 */
package com.ximalaya.ting.android.adsdk.helper;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

public final class AnimationUtils2 {

    /**
     * 同时淡出两个视图
     */
    public static void fadeOutViews(View videoView, View inlinePlayView,
                                                 AnimationCallback animationCallback) {
        // Only videoView is required. inlinePlayView is faded only when it is present.
        if (videoView == null) {
            return;
        }

        // One animation object drives both views, so a single listener serves them.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        // No fillAfter is set, so once the fade ends the views are drawn at full opacity again
        // unless the callback hides them.
        fadeOut.setDuration(100);

        videoView.startAnimation(fadeOut);
        if (inlinePlayView != null) {
            inlinePlayView.startAnimation(fadeOut);
        }

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationCallback != null) {
                    // onSuccess is never called by either animation here.
                    animationCallback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 滑入视图
     */
    public static void slideInView(View inlinePlayView, AnimationCallback animationCallback) {
        if (inlinePlayView == null) {
            return;
        }

        // Made visible first because an invisible or gone view is not drawn, and its animation
        // would not be seen.
        inlinePlayView.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                AdCommonUtils.dpToPx(inlinePlayView.getContext(), 60), 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

        // false lets each child keep its own interpolator; the duration and start offset set on
        // the set below apply to both children.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setDuration(300);
        // With the 1300 ms offset and the 300 ms duration, onAnimationEnd fires about 1600 ms
        // after startAnimation.
        animationSet.setStartOffset(1300);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationCallback != null) {
                    animationCallback.onAnimationEnd();
                }
                // Dropping the listener and the animation after the end leaves the view plainly
                // visible at its laid-out position, with no animation attached.
                animationSet.setAnimationListener(null);
                inlinePlayView.clearAnimation();
                inlinePlayView.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        inlinePlayView.startAnimation(animationSet);
    }

    /**
     * 动画回调接口
     */
    public interface AnimationCallback {
        void onSuccess();

        /**
         * 动画结束时调用
         */
        void onAnimationEnd();
    }
}
