package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import android.view.View;

import com.ximalaya.ting.android.adsdk.helper.AnimationUtils2;

/**
 * The end of the fade leaves the title invisible and the background gone, so the bar never stays
 * half shown.
 */
final class HideBottomCallback implements AnimationUtils2.AnimationCallback {

    final HideBottomTask task;

    HideBottomCallback(HideBottomTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onAnimationEnd() {
        task.owner.titleView.setVisibility(View.INVISIBLE);
        task.owner.bottomBackground.setVisibility(View.GONE);
    }
}
