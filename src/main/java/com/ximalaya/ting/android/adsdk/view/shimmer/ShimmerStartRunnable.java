/*
 * Marks the view as shimmering and animates its gradientX from 0 to the view's current width,
 * repeating without end at the helper's duration. The animator is stored in the helper, so stop()
 * can cancel it, and the listener then turns shimmering off.
 */
package com.ximalaya.ting.android.adsdk.view.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/** Starts the helper's sweep over the view, repeating until stopped. */
public final class ShimmerStartRunnable implements Runnable {
    private final ShimmerHelper helper;
    private final ShimmerTextView view;

    public ShimmerStartRunnable(ShimmerHelper helper, ShimmerTextView view) {
        this.helper = helper;
        this.view = view;
    }

    @Override
    public void run() {
        view.setShimmering(true);
        // The width is read when this runs, so the view must already be laid out; a zero width
        // gives a sweep that never moves.
        helper.animator = ObjectAnimator.ofFloat(view, "gradientX", 0f, view.getWidth());
        helper.animator.setRepeatCount(ValueAnimator.INFINITE);
        helper.animator.setDuration(helper.duration);
        helper.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setShimmering(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setShimmering(false);
            }
        });
        helper.animator.start();
    }
}
