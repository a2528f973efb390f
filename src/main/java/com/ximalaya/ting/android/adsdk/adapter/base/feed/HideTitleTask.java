/*
 * A delayed Runnable that fades out the owner's bottom background and title together, passing a
 * HideTitleCallback that forces both hidden when the fade ends.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import com.ximalaya.ting.android.adsdk.helper.AnimationUtils2;

final class HideTitleTask implements Runnable {
    final NativeFeedAdView owner;

    HideTitleTask(NativeFeedAdView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        NativeFeedAdView view = owner;
        AnimationUtils2.fadeOutViews(view.bottomBg, view.titleView, new HideTitleCallback(this));
    }
}
