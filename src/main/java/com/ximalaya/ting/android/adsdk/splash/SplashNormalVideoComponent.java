/*
 * Renders a splash ad as a video when a video file exists and a cover bitmap is loaded, and
 * otherwise falls back to the static bitmap. createView inflates the layout, createHolder looks up
 * its views, and bindAdMaterial fills them from the material. The video path sets state 2 and
 * forwards it at most once, from the player callback. The static path sets state 0 and forwards it
 * at once. When neither is possible, nothing is shown or forwarded.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.ExtendedFullScreenCallback;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;

public final class SplashNormalVideoComponent extends BaseSplashAdComponent<SplashNormalVideoComponent.NormalVideoHolder> implements SplashAdCheck {

    /**
     * One state object is shared by both branches and the player callback, and the same instance
     * is returned from every bind.
     */
    SplashAdState             state = new SplashAdState();

    /**
     * Becomes true only in the video branch and is never reset here, so isAvailable stays false
     * after the first video bind.
     */
    private boolean videoReady = false;

    public SplashNormalVideoComponent(@NonNull ForwardingSplashController controller) {
        super(controller);
    }

    @NonNull
    @Override
    final NormalVideoHolder createHolder(@NonNull View rootView) {
        return new NormalVideoHolder(rootView);
    }

    @Nullable
    @Override
    final SplashAdState bindAdMaterial(@NonNull NormalVideoHolder holder, FeedAd ad, final SplashAdMaterial material) {
        Logger2.writeToFile("SplashNormalVideoAdComponent  bindView == " + (material.videoFile != null && material.videoFile.exists()) + "   " + material.coverImage);
        // All three conditions are required; a video with no cover bitmap falls through to the
        // static-image branch.
        if (material.videoFile != null && material.videoFile.exists() && material.coverImage != null) {
            videoReady = true;
            // 视频区域高度按 64:45 的比例计算
            int height = (int) (DeviceUtils.getScreenWidth(XmAdSdk.getInstance().context) *
                    1.0f / 64.0f * 45.0f);
            // The height from the line above is, for example, 1080 px wide → 1080 / 64 × 45 =
            // 759.375, cast to 759. It is applied only when the video view already has layout
            // params; otherwise the view keeps its layout height.
            ViewGroup.LayoutParams layoutParams = holder.videoView.getLayoutParams();
            if(layoutParams != null) {
                layoutParams.height = height;
                holder.videoView.setLayoutParams(layoutParams);
            }
            VideoPlayOptions options = new VideoPlayOptions(material.videoFile.getAbsolutePath());
            // Uses the ad's volume, or 100 when the ad is null.
            options.volume = ad != null ? ad.volume : 100;
            options.loop = false;
            options.autoPlay = true;
            options.fullScreen = true;
            options.showControls = false;
            // Hidden while the video plays; isFullScreen makes it visible again, but onError does
            // not.
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.videoView.loadAd(ad, options);
            // 设置封面
            setBitmapWithBlur(material.coverImage, ad, holder.imageView, true);
            holder.videoView.setVideoStateChangeCallback(new ExtendedFullScreenCallback() {
                // Guards onError and isFullScreen so the state is forwarded at most once, whichever
                // fires first.
                boolean completed = false;

                @Override
                public void onError() {
                    if (completed) return;
                    completed = true;
                    forwardAdState(ad, state);
                }

                @Override
                public boolean isFullScreen() {
                    // Returns true on every call, including repeats after the state has been
                    // forwarded.
                    if (completed) return true;
                    completed = true;
                    holder.imageView.setVisibility(View.VISIBLE);
                    forwardAdState(ad, state);
                    return true;
                }

                // The remaining callbacks do nothing, so playback progress is never written into
                // state.progress.
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int currentPosition, int duration) {

                }

                @Override
                public void onRenderingStart() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onComplete() {

                }
            });

            // The video state is set after the callback is registered but not forwarded here; it
            // is forwarded only when onError or isFullScreen fires.
            state.state = 2;

        } else if (material.staticImage != null) {
            // GONE removes the video view from layout entirely, so the image takes the space.
            holder.videoView.setVisibility(View.GONE);
            setBitmap(material.staticImage, ad, holder.imageView);
            state.state = 0;
            forwardAdState(ad, state);
        }
        // Returned even when neither branch ran, with whatever state value it already held.
        return state;
    }

    static final class NormalVideoHolder extends SplashViewHolder {

        AdVideoView videoView;

        ImageView imageView;
        ImageView coverView;

        /**
         * View ids are resolved by name at runtime through ResourceHelper.
         */
        NormalVideoHolder(View view) {
            super(view);
            Context context = view.getContext();
            imageView = view.findViewById(ResourceHelper.getId(context, "host_ad_img"));
            videoView = view.findViewById(ResourceHelper.getId(context, "host_ad_video"));
            coverView = view.findViewById(ResourceHelper.getId(context, "host_ad_video_cover"));
        }
    }

    @NonNull
    @Override
    final View createView(@NonNull ViewGroup parent) {
        // The inflater comes from the parent's context, while the layout id is resolved against
        // the SDK context.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Context context = XmAdSdk.getInstance().context;
        int layoutId = ResourceHelper.getLayoutId(context, "xm_ad_host_splash_normal_video");
        return FactoryInstaller.wrapInflater(inflater).inflate(
                layoutId, parent, false);
    }

    @Override
    public final boolean isAvailable() {
        // True until a video has been bound, then false for the life of this component.
        return !videoReady;
    }


}
