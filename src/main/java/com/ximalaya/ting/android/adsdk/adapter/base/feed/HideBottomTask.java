/*
 * Runs when VerticalPictureFeedView's delayed hide fires, fading out the card's bottom background
 * and title; HideBottomCallback then makes them invisible and gone.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import com.ximalaya.ting.android.adsdk.helper.AnimationUtils2;

final class HideBottomTask implements Runnable {

    final VerticalPictureFeedView owner;

    HideBottomTask(VerticalPictureFeedView view) {
        this.owner = view;
    }

    @Override
    public void run() {
        AnimationUtils2.fadeOutViews(owner.bottomBackground, owner.titleView, new HideBottomCallback(this));
    }
}
