/*
 * Renders a splash ad from cached material, either as a video without controls or as a static
 * image, and later hands off to a clip reveal animation that shrinks the splash into a rectangle
 * supplied by the controller. bindMaterial fills the view fields, sets renderState and forwards it
 * to the controller. A video error or onFinish runs freezeFrameAndReveal, which hides the ad,
 * decodes the current video frame through a MediaMetadataRetriever, shows it in imageView and then
 * calls startReveal. The fields are written during binding and read later, so binding must come
 * first for a frame to be captured.
 */
package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.ExtendedFullScreenCallback;
import com.ximalaya.ting.android.adsdk.base.video.PlayerControl;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk.InstanceHolder;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.preload.model.AdPreloadMaterialModel;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class UnitedSplashAd extends BaseSplashAdComponent implements SplashFinishListener, SplashAdCheck {

    /**
     * Returned from binding and forwarded to the controller: state becomes 2 for video and 0 for a
     * static image, and keeps its initial value when neither material is usable.
     */
    SplashAdState renderState = new SplashAdState();
    private ViewClipAdView clipAdView;
    /**
     * Assigned only on the video path; while it is null, freezeFrameAndReveal goes straight to
     * startReveal.
     */
    AdVideoView videoView;
    ImageView imageView;
    /**
     * Written by a delayed UI task; stays null until that task runs, and also when the file is
     * missing or cannot be opened.
     */
    MediaMetadataRetriever retriever;
    /**
     * Set to true only when the video file exists on disk.
     */
    boolean hasVideo = false;


    public UnitedSplashAd(@NonNull ForwardingSplashController controller) {
        super(controller);
    }


    @Override
    View createView(ViewGroup adContainer) {
        LayoutInflater inflater = LayoutInflater.from(adContainer.getContext());
        inflater = FactoryInstaller.wrapInflater(inflater);
        // The layout is resolved by name with the SDK's context rather than the container's;
        // passing false leaves attaching the view to the caller.
        return inflater.inflate(ResourceHelper.getLayoutId(InstanceHolder.getInstance().context, "xm_ad_host_splash_united_ad_layout"), adContainer, false);
    }

    @Override
    SplashViewHolder createHolder(View adView) {
        return new UnitedViewHolder(adView);
    }

    // The holder is always the one created by createHolder
    @Override
    final SplashAdState bindAdMaterial(SplashViewHolder holder, FeedAd ad, SplashAdMaterial material) {
        return bindMaterial((UnitedViewHolder) holder, ad, material);
    }

    private SplashAdState bindMaterial(UnitedViewHolder viewHolder, FeedAd ad, SplashAdMaterial material) {
        clipAdView = viewHolder.clipAdView;
        imageView = viewHolder.imageView;
        // Video wins over the static image, but only when the file is on disk; if the image is
        // also null, nothing is rendered and renderState comes back unchanged.
        if (material.videoFile != null && material.videoFile.exists()) {
            hasVideo = true;
            float volume;
            // Volume is a percentage, for example ad.volume 60 gives options.volume 0.6; with no
            // ad it defaults to 100, giving full volume 1.0.
            volume = ad != null ? ad.volume : 100;
            VideoPlayOptions options = new VideoPlayOptions(material.videoFile.getAbsolutePath());
            options.volume = volume / 100F;
            options.showControls = false;
            options.prepareSynchronously = true;
            options.prepared = true;
            options.cacheEnabled = false;
            viewHolder.videoView.loadAd(ad, options);
            viewHolder.videoView.setVideoStateChangeCallback(new ExtendedFullScreenCallback() {
                @Override
                public void onError() {
                    freezeFrameAndReveal();
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onProgress(int cur, int total) {

                }

                @Override
                public void onResume() {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onRenderingStart() {

                }

                @Override
                public boolean isFullScreen() {
                    // On the video path renderState is forwarded from this callback, when the
                    // player queries it, instead of right after binding as the image path does.
                    forwardAdState(ad, renderState);
                    return true;
                }
            });
            viewHolder.videoView.setVisibility(View.VISIBLE);
            // The video layout uses no logo area, so its height is reported as zero.
            controller.setLogoAreaHeight(0);
            renderState.state = 2;
            // The retriever is built on a later frame, about 16 ms on, so opening the file does
            // not delay the first video frame; until then freezeFrameAndReveal skips frame capture.
            TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    retriever = createRetriever(material.videoFile);
                }
            }, 16);
            // Stored only after the retriever task is posted; both fields must be set before a
            // frame can be frozen.
            videoView = viewHolder.videoView;
        } else {
            if (material.staticImage != null) {
                setBitmap(material.staticImage, ad, viewHolder.imageView);
                renderState.state = 0;
                forwardAdState(ad, renderState);
            }
        }
        return renderState;
    }

    void freezeFrameAndReveal() {
        controller.hideAd();
        // Both the view and the retriever must exist to freeze a frame; without a retriever the
        // step goes straight to startReveal.
        if (videoView != null && retriever != null) {
            // Show the current video frame as a still image before moving on
            captureFrameAt(videoView, retriever, new FrameCallback() {
                @Override
                public void onFrame(Bitmap bitmap) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    // The still is set before the video is hidden, so the frozen frame is already
                    // in place when the video disappears.
                    videoView.setVisibility(View.GONE);
                    startReveal();
                }

                @Override
                public void onFailure() {
                    // If decoding fails the video view stays visible and the reveal still
                    // proceeds.
                    startReveal();
                }
            });
            return;
        }

        startReveal();

    }

    /**
     * Without an ad model or its cached material, the clip animation is skipped and only skipAd
     * is posted, after about 32 ms.
     */
    void startReveal() {
        // 判断有无素材
        FeedAd feedAd = this.adModel;
        if (feedAd != null) {
            if (isMaterialReady(feedAd)) {
                // 显示素材
                controller.releaseViews();
                controller.setMarkViewsVisible(false);
                controller.setSkippable(false);
                // This rectangle is the target the splash clips down to.
                int[] location = controller.getUnitZoomRect();
                clipAdView.startReveal(location, new ViewClipAdView.RevealCallback() {
                    @Override
                    public void onRevealStart() {
                        // The skip is posted about 100 ms after the clip starts, while
                        // notifyUnitedAnimationEnd runs at once, so that call always comes before
                        // the skip.
                        TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                controller.skipAd();
                            }
                        }, 100);
                        controller.notifyUnitedAnimationEnd();
                    }

                    @Override
                    public void onRevealEnd() {
                        // Once the clip has finished, the controller's countdown starts again.
                        controller.restartAdCountDown();
                    }
                });
                return;
            }
        }
        // Fallback when there is no ad model or its giant material is not cached.
        TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                controller.skipAd();
            }
        }, 32);
    }

    /**
     * FrameCaptureRunnable posts both methods to the UI thread, so implementations may touch
     * views.
     */
    interface FrameCallback {
        void onFrame(Bitmap bitmap);

        void onFailure();
    }

    @Nullable
    static MediaMetadataRetriever createRetriever(File file) {
        try {
            // Returns null for a missing file or when setDataSource throws
            // IllegalArgumentException; other exceptions are not caught here.
            if (file == null || !file.exists()) {
                return null;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            return retriever;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void captureFrameAt(@NonNull AdVideoView videoView, @NonNull MediaMetadataRetriever retriever, @NonNull final FrameCallback callback) {
        // Stays 0, meaning the first frame, when there is no player control or getCurPos throws.
        int position = 0;
        PlayerControl adVideoControl = videoView.getAdVideoControl();
        if (adVideoControl != null) {
            // Pausing first keeps the picture from moving past the position that is about to be
            // read.
            if (adVideoControl.isPlaying()) {
                adVideoControl.pause();
            }
            try {
                position = adVideoControl.getCurPos();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // The decode is handed to TaskManager's max-priority runner, and the result comes back
        // through runOnUiThread.
        TaskManager.getInstance().runMaxPriority(new FrameCaptureRunnable(retriever, position, callback));
    }

    static final class FrameCaptureRunnable implements Runnable {

        final MediaMetadataRetriever retriever;
        final int position;
        final FrameCallback callback;

        FrameCaptureRunnable(MediaMetadataRetriever retriever, int position, FrameCallback callback) {
            this.retriever = retriever;
            this.position = position;
            this.callback = callback;
        }

        @Override
        public void run() {
            final Bitmap bitmap;
            long startTime = System.currentTimeMillis();
            try {
                // getFrameAtTime takes microseconds while position is in milliseconds, so 2500 ms
                // becomes 2,500,000 µs; OPTION_CLOSEST_SYNC returns the nearest sync frame, which
                // may sit slightly away from that point.
                bitmap = retriever.getFrameAtTime(position * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                TaskManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
                return;
            }
            // Logs decode time and position, and only after a successful decode.
            Logger2.writeToFile("SplashHelper : getFrameAt " + (System.currentTimeMillis() - startTime) + "   " + position);
            TaskManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFrame(bitmap);
                }
            });

        }
    }

    private static boolean isMaterialReady(FeedAd feedAd) {
        // The cached giant video is checked first; otherwise readiness depends on the giant cover
        // image having been downloaded, and it is false when no image source is installed.
        File video = new File(PreloadAdManager.getInstance().getCachedPath(feedAd.giantVideoCover));
        if (video.exists()) {
            return true;
        }
        IImageSource imageSource = InstanceHolder.getInstance().getImageSource();
        if (imageSource != null) {
            return imageSource.hasDownload(feedAd.giantCover);
        }
        return false;
    }

    /**
     * Looks up the three views by resource name; findViewById gives null for any id that is
     * missing from the inflated layout.
     */
    static final class UnitedViewHolder extends SplashViewHolder {

        ViewClipAdView clipAdView;
        ImageView imageView;
        AdVideoView videoView;

        UnitedViewHolder(@NonNull View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            clipAdView = itemView.findViewById(ResourceHelper.getId(context, "host_splash_united_view"));
            imageView = itemView.findViewById(ResourceHelper.getId(context, "host_ad_img"));
            videoView = itemView.findViewById(ResourceHelper.getId(context, "host_ad_video"));
        }
    }


    public static final String SHOW_BIG_BANNER_AD = "show_big_banner_ad";


    /**
     * Gathers one ad's image and video URLs into a preload model; a null ad gives null.
     */
    private static AdPreloadMaterialModel buildTrackingInfo(FeedAd ad) {
        if (ad == null) {
            return null;
        }
        AdPreloadMaterialModel ret = new AdPreloadMaterialModel();
        ret.adId = ad.getAdid();
        ret.startAt = ad.startAt;
        ret.endAt = ad.endAt;
        List<String> imageList = new ArrayList<>();
        // cover and giantCover are added unconditionally, even when they are empty.
        imageList.add(ad.cover);
        imageList.add(ad.giantCover);
        // Dazzle and button covers count only when dazzleType is non-empty and not "NO"; for
        // example, with type "NO" and boxCover set, imgUrls is [cover, giantCover, boxCover].
        if (!TextUtils.isEmpty(ad.dazzleType) && !"NO".equals(ad.dazzleType)) {
            if (!TextUtils.isEmpty(ad.dazzleCover1)) {
                imageList.add(ad.dazzleCover1);
            }
            if (!TextUtils.isEmpty(ad.dazzleCover2)) {
                imageList.add(ad.dazzleCover2);
            }
            if (!TextUtils.isEmpty(ad.dazzleCover3)) {
                imageList.add(ad.dazzleCover3);
            }
            if (!TextUtils.isEmpty(ad.buttonCover)) {
                imageList.add(ad.buttonCover);
            }
        }
        if (!TextUtils.isEmpty(ad.boxCover)) {
            imageList.add(ad.boxCover);
        }
        ret.imgUrls = imageList;
        List<String> videoList = new ArrayList<>();
        // Only non-empty video URLs are kept, so videoUrls can be empty.
        if (!TextUtils.isEmpty(ad.videoCover)) {
            videoList.add(ad.videoCover);
        }
        if (!TextUtils.isEmpty(ad.giantVideoCover)) {
            videoList.add(ad.giantVideoCover);
        }
        ret.videoUrls = videoList;
        return ret;
    }

    @Override
    public boolean isAvailable() {
        // Reports false on every call, whatever the ad or material state.
        return false;
    }

    /**
     * Finishing the splash takes the same path as a video error.
     */
    @Override
    public void onFinish() {
        freezeFrameAndReveal();
    }
}
