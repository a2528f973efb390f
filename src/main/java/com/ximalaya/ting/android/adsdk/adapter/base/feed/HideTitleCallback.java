package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import android.view.View;

import com.ximalaya.ting.android.adsdk.helper.AnimationUtils2;

/**
 * Animation callback that forces the title and background hidden when the fade-out ends, so they
 * never stay half-visible.
 */
final class HideTitleCallback implements AnimationUtils2.AnimationCallback {
    final HideTitleTask task;

    HideTitleCallback(HideTitleTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd() {
        NativeFeedAdView view = task.owner;
        view.titleView.setVisibility(View.INVISIBLE);
        view.bottomBg.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {

    }
}
