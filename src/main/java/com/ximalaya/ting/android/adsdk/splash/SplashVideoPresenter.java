/*
 * Splash component that inflates the full-video layout, builds a VideoViewHolder for it, and binds
 * a FeedAd's material. If a video file exists on disk, it is loaded muted and without controls,
 * state 2 is set, and reporting the state is left to SplashVideoCallback. Otherwise a static image
 * is shown and state 0 is forwarded at once. The same SplashAdState object is reused on every bind
 * and is shared with the callback.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;

import java.io.File;

/**
 * 开屏视频展示组件。
 * 有本地视频文件时播放视频，否则降级展示静态图。
 */
public final class SplashVideoPresenter extends BaseSplashAdComponent implements SplashAdCheck {

    /**
     * Shared with SplashVideoCallback, which changes its state and forwards it; every bind returns
     * this same object.
     */
    SplashAdState result = new SplashAdState();
    // 是否已使用视频素材展示
    private boolean hasVideo;

    public SplashVideoPresenter(ForwardingSplashController controller) {
        super(controller);
    }

    @Override
    final SplashViewHolder createHolder(View rootView) {
        return new VideoViewHolder(rootView);
    }

    @Override
    final SplashAdState bindAdMaterial(SplashViewHolder viewHolder, FeedAd ad, SplashAdMaterial material) {
        VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
        return bindVideoAd(videoViewHolder, ad, material);
    }

    private SplashAdState bindVideoAd(VideoViewHolder holder, FeedAd ad, SplashAdMaterial material) {
        // 有视频文件：state=2，加载视频；否则有静态图时展示静态图，state=0
        File videoFile = material.videoFile;
        // With neither a video file nor a static image, nothing is forwarded and result is
        // returned with whatever state it already had.
        if (videoFile != null && videoFile.exists()) {
            hasVideo = true;
            VideoPlayOptions options = new VideoPlayOptions(material.videoFile.getAbsolutePath());
            options.volume = 0.0f;
            options.showControls = false;
            options.prepareSynchronously = true;
            options.prepared = true;
            options.cacheEnabled = false;
            holder.videoView.loadAd(ad, options);
            // The callback receives this presenter's shared result, so onError and isFullScreen
            // act on the same state object that is returned below.
            holder.videoView.setVideoStateChangeCallback(new SplashVideoCallback(this, ad, material, holder));
            result.state = 2;
        } else if (material.staticImage != null) {
            // The video view is taken out of layout, so only the image view shows the material.
            holder.videoView.setVisibility(View.GONE);
            setBitmap(material.staticImage, ad, holder.imageView);
            result.state = 0;
            forwardAdState(ad, result);
        }
        return result;
    }

    @Override
    public final boolean isAvailable() {
        // After a video bind this returns false, and it stays false for this instance because
        // hasVideo is only ever set to true.
        return !hasVideo;
    }

    @Override
    final View createView(ViewGroup parent) {
        int layoutId = ResourceHelper.getLayoutId(parent.getContext(), "xm_ad_host_splash_full_video");
        // attachToRoot is false, so the parent supplies layout params but the caller must add the
        // view itself.
        return FactoryInstaller.wrapInflater(LayoutInflater.from(parent.getContext())).inflate(layoutId, parent, false);
    }

    static final class VideoViewHolder extends SplashViewHolder {
        ImageView imageView;
        AdVideoView videoView;

        /**
         * Both child views are looked up by resource name through ResourceHelper; a name missing
         * from the layout would leave that field null.
         */
        VideoViewHolder(View rootView) {
            super(rootView);
            imageView = rootView.findViewById(ResourceHelper.getId(rootView.getContext(), "host_ad_img"));
            videoView = rootView.findViewById(ResourceHelper.getId(rootView.getContext(), "host_ad_video"));
        }
    }
}
