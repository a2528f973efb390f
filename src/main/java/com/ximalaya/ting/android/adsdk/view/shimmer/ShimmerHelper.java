package com.ximalaya.ting.android.adsdk.view.shimmer;

import android.animation.ObjectAnimator;

/** Runs the reflection of a ShimmerTextView: the animator sweeps it every duration ms. */
public class ShimmerHelper {
    public long duration = 1000L;
    /**
     * This is null until the sweep first starts. stop() cancels it, and that turns shimmering off.
     */
    public ObjectAnimator animator;

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
