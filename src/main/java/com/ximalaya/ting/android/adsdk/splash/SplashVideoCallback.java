/*
 * Receives playback events for one splash video and reports to its SplashVideoPresenter. It works
 * through the presenter's shared result object, so any change to its state is also seen by the
 * presenter. Only the error and first-frame events do any work; every other callback is empty.
 */
package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.video.ExtendedFullScreenCallback;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * 开屏视频的状态回调：
 * - onError()：有静态图时改为展示静态图并分发状态，否则交给控制器处理；
 * - isFullScreen()：视频开始渲染时分发当前状态。
 */
final class SplashVideoCallback implements ExtendedFullScreenCallback {
    final SplashVideoPresenter presenter;
    final FeedAd ad;
    final SplashAdMaterial material;
    final SplashVideoPresenter.VideoViewHolder holder;

    SplashVideoCallback(SplashVideoPresenter presenter, FeedAd ad, SplashAdMaterial material, SplashVideoPresenter.VideoViewHolder holder) {
        this.presenter = presenter;
        this.ad = ad;
        this.material = material;
        this.holder = holder;
    }

    @Override
    public void onError() {
        // When the video fails, the static image replaces it and state 0 is forwarded.
        if (material.staticImage != null) {
            presenter.setBitmap(material.staticImage, ad, holder.imageView);
            presenter.result.state = 0;
            presenter.forwardAdState(ad, presenter.result);
        } else {
            // 无静态图时交给控制器处理
            presenter.controller.skipAd();
        }
    }

    @Override
    public void onRenderingStart() {
        // no-op
    }

    @Override
    public void onPause() {
        // no-op
    }

    @Override
    public boolean isFullScreen() {
        Logger2.writeToFile("splash video onRendingStart");
        // At this point presenter.result still holds state 2 from bindVideoAd, unless onError has
        // already set it to 0.
        presenter.forwardAdState(ad, presenter.result);
        return true;
    }

    @Override
    public void onResume() {
        // no-op
    }

    @Override
    public void onComplete() {
        // no-op
    }

    @Override
    public void onProgress(int progress, int duration) {
        // no-op
    }

    @Override
    public void onStart() {
        // no-op
    }
}
