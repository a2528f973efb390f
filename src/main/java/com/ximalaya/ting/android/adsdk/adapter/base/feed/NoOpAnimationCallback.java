package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import com.ximalaya.ting.android.adsdk.helper.AnimationUtils2;

/**
 * Slide-in callback that does nothing on success or at the end; the view reference is held but
 * unused.
 */
final class NoOpAnimationCallback implements AnimationUtils2.AnimationCallback {
    final VerticalPictureFeedView feedView;

    NoOpAnimationCallback(VerticalPictureFeedView feedView) {
        this.feedView = feedView;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onAnimationEnd() {
    }
}
