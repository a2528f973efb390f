/*
 * Shows one page of the splash long-ad carousel as a full video or a still image. initUi looks up
 * the image, video and volume views and stops if any is missing. Type 2 shows bootupModel.cover
 * and hides the video. Type 1 decodes the cached video's first frame into imageView on a
 * background task, autoplays the video on the first page, and hides the image once rendering
 * starts. Any other type changes no view, and getMuteButton and getVideoView expose the volume
 * icon and player only for non-image pages.
 */
package com.ximalaya.ting.android.adsdk.splash.longaditem;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.PlayerCallback;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;

import java.io.File;

public class SplashLongAdVideoItem extends SplashLongAdBaseFragment {
    /**
     * Player view; it is hidden for image pages and loaded only on the first page.
     */
    @Nullable
    private AdVideoView videoView;
    /**
     * Shows the cover for image pages, and for video pages the decoded first frame until rendering
     * begins.
     */
    @Nullable
    private ImageView imageView;
    /**
     * Mute control; it is made visible once the video renders and is exposed only for non-image
     * pages.
     */
    @Nullable
    private ImageView volumeIcon;


    @Override
    public int getContainerLayoutId() {
        return ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_long_ad_video_lay");
    }

    @Override
    public void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        imageView = (ImageView) findViewById(ResourceHelper.getId(getContext(), "host_long_ad_image"));
        videoView = (AdVideoView) findViewById(ResourceHelper.getId(getContext(), "host_long_ad_video"));
        volumeIcon = (ImageView) findViewById(ResourceHelper.getId(getContext(), "host_long_ad_volum_icon"));
        {
            // Without a model, the method returns before any type handling and leaves the layout
            // defaults.
            if (bootupModel == null) {
                return;
            }
            in:
            {
                // All three views must exist; a missing one returns before either type branch, so
                // the branches below can use them freely.
                if (imageView == null) {
                    return;
                }
                if (videoView == null) {
                    return;
                }
                if (volumeIcon == null) {
                    return;
                }
                if (bootupModel.type == 2) { // image
                    if (imageView != null) {
                        imageView.setVisibility(View.VISIBLE);
                        IImageSource source = XmAdSdk.getInstance().getImageSource();
                        // A drawable the listener already cached is used directly; otherwise the
                        // image source loads bootupModel.cover and refreshIndicator runs in its
                        // callback.
                        if (eventListener != null && eventListener.getCachedDrawable(bootupModel.cover) != null) {
                            imageView.setImageDrawable(eventListener.getCachedDrawable(bootupModel.cover));
                            refreshIndicator();
                        } else {
                            source.displayImage(bootupModel.cover, imageView, null, new IImageSource.ISourceDisplayCallBack() {
                                @Override
                                public void onResponse(String url, @Nullable Drawable cachedDrawable) {
                                    refreshIndicator();
                                }
                            });
                        }
                    }
                    if (videoView != null) {
                        videoView.setVisibility(View.GONE);
                    }
                } else if (bootupModel.type == 1) { // video
                    // The frame at time 0 is decoded from the preloaded cache file off the UI
                    // thread, and the task returns quietly when no cached path or file exists.
                    TaskManager.getInstance().runMaxPriority(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (bootupModel != null) {
                                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                                    String path = PreloadAdManager.getInstance().getCachedPath(bootupModel.videoCover);
                                    if (TextUtils.isEmpty(path)) {
                                        return;
                                    }
                                    File cacheFile = new File(path);
                                    if (!cacheFile.exists()) {
                                        return;
                                    }
                                    media.setDataSource(cacheFile.getAbsolutePath());
                                    final Bitmap bitmap = media.getFrameAtTime(0); //cover
                                    if (bitmap != null) {
                                        // The result is posted to the UI thread, and the frame is
                                        // shown only if the video is not already playing, so it
                                        // never covers running playback. The indicator is then
                                        // refreshed.
                                        TaskManager.getInstance().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // only show the first frame while the video is not playing yet
                                                if (videoView != null && videoView.getAdVideoControl() != null
                                                        && !videoView.getAdVideoControl().isPlaying() && imageView != null) {
                                                    imageView.setImageBitmap(bitmap);
                                                    imageView.setVisibility(View.VISIBLE);
                                                    refreshIndicator();
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Throwable throwable) {
                                // Decoding failures are only printed, and the image stays as it
                                // was.
                                throwable.printStackTrace();
                            }
                        }
                    });
                    // Only the first page autoplays. It loops with controls hidden, cannot be
                    // interrupted, and plays at volume 1 when soundOn is set or 0 otherwise.
                    if (position == 0) {
                        String path = PreloadAdManager.getInstance().getCachedPath(bootupModel.videoCover);
                        VideoPlayOptions ops = new VideoPlayOptions(path);
                        ops.autoPlay = true;
                        ops.showControls = false;
                        ops.loop = true;
                        ops.prepared = true;
                        ops.interruptible = false;
                        ops.volume = soundOn ? 1f : 0f;
                        videoView.loadAd(adModel,ops);
                        videoView.setVisibility(View.VISIBLE);
                    }
                    // On first render the placeholder frame is removed with GONE, the mute icon
                    // appears and the indicator refreshes; the other callbacks do nothing.
                    videoView.setVideoStateChangeCallback(new PlayerCallback() {

                        @Override
                        public void onRenderingStart() {
                            if (volumeIcon != null) {
                                volumeIcon.setVisibility(View.VISIBLE);
                            }
                            if (imageView != null) {
                                imageView.setVisibility(View.GONE);
                            }
                            refreshIndicator();
                        }

                        @Override
                        public void onProgress(int progress, int duration) {

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onResume() {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        }
    }

    @Override
    @Nullable
    protected final View getMuteButton() {
        // For example, type 1 returns volumeIcon, while type 2 or a null model returns null, so
        // image pages expose no mute control.
        if (bootupModel != null && bootupModel.type != 2) {
            return volumeIcon;
        }
        return null;
    }

    @Override
    @Nullable
    protected final AdVideoView getVideoView() {
        // Same rule as getMuteButton: image pages and a missing model report no video view to the
        // base class.
        if (bootupModel != null && bootupModel.type != 2) {
            return videoView;
        }
        return null;
    }

}
