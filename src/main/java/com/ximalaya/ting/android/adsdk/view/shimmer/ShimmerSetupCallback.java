/*
 * Adapts the view's setup callback to a runnable: when the shimmer view reports that it is set up,
 * the given start action runs within that call.
 */
package com.ximalaya.ting.android.adsdk.view.shimmer;

/** Starts the shimmer once its view is set up. */
public final class ShimmerSetupCallback implements ShimmerTextView.AnimationSetupCallback {
    private final ShimmerHelper helper;
    private final Runnable start;

    public ShimmerSetupCallback(ShimmerHelper helper, Runnable start) {
        this.helper = helper;
        this.start = start;
    }

    @Override
    public void onSetupAnimation(ShimmerTextView target) {
        start.run();
    }
}
