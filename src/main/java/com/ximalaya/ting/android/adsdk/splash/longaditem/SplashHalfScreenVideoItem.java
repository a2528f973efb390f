/*
 * Shows one page of the splash long-ad carousel as a half-screen video when bootupModel has type
 * 0. It sizes the video and its top overlay to 16:9 of the screen width and loads the cover into
 * imageView. The first page (position 0) then starts looped playback of the cached video. Later
 * pages instead decode the cached video's first frame on a background task and put it on
 * topImageView. The player callback swaps that overlay for the video once rendering starts, and
 * getMuteButton and getVideoView hand the views to SplashLongAdBaseFragment, which supplies
 * bootupModel, position, soundOn, adModel and eventListener.
 */
package com.ximalaya.ting.android.adsdk.splash.longaditem;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.PlayerCallback;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;
import com.ximalaya.ting.android.adsdk.XmAdSdk;

import java.io.File;

public class SplashHalfScreenVideoItem extends SplashLongAdBaseFragment {

    /**
     * Player view; a video is loaded into it here only on the first page.
     */
    private AdVideoView videoView;
    /**
     * Overlay that holds the decoded first frame on later pages; it is set INVISIBLE once the
     * video renders.
     */
    private ImageView topImageView;
    /**
     * Cover image; it is GONE on the first page until rendering starts or playback fails, and
     * visible on other pages once the cover is ready.
     */
    private ImageView imageView;
    /**
     * Mute control handed to the base class; it is made visible once the video starts rendering.
     */
    private ImageView volumeIcon;

    @Override
    public int getContainerLayoutId() {
        return ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_long_ad_half_screen_video_lay");
    }

    @Override
    public void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        // Views are looked up by resource name and may be null; the type-0 setup below runs only
        // when videoView, imageView and volumeIcon all exist.
        videoView = (AdVideoView) findViewById(ResourceHelper.getId(getContext(), "host_half_screen_video_video"));
        imageView = (ImageView) findViewById(ResourceHelper.getId(getContext(), "host_half_screen_video_img"));
        topImageView = (ImageView) findViewById(ResourceHelper.getId(getContext(), "host_half_screen_video_top_img"));
        volumeIcon = (ImageView) findViewById(ResourceHelper.getId(getContext(), "host_long_ad_volum_icon"));
        // Only type 0 is handled here; a null model or any other type leaves every view as the
        // layout defines it.
        if ((bootupModel != null) && bootupModel.type == 0) { // half-screen video
            if (videoView != null && imageView != null && volumeIcon != null) {
                // 16:9 height based on the screen width
                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                if (params != null) {
                    // The height is derived from the screen width, for example 1080 px gives 1080
                    // / 16 = 67.5, times 9 = 607.5, truncated to 607 px.
                    params.height = (int) (DeviceUtils.getScreenWidth(getContext()) * 1f / 16 * 9);
                    videoView.setLayoutParams(params); //set view height.
                }
                // The overlay gets the same height as the video, so the first frame covers the
                // player exactly.
                ViewGroup.LayoutParams topParams = topImageView.getLayoutParams();
                if (topParams != null) {
                    topParams.height = (int) (DeviceUtils.getScreenWidth(getContext()) * 1f / 16 * 9);
                    topImageView.setLayoutParams(topParams); //set view height.
                }
                imageView.setVisibility(position == 0 ? View.GONE : View.VISIBLE); //first video item not show image.
                IImageSource source = XmAdSdk.getInstance().getImageSource();
                // A drawable the listener already cached is used directly. Otherwise the image
                // source fetches bootupModel.cover, and showImageAndRefresh runs in its callback
                // whether or not a drawable came back.
                if (eventListener != null && eventListener.getCachedDrawable(bootupModel.cover) != null) {
                    imageView.setImageDrawable(eventListener.getCachedDrawable(bootupModel.cover));
                    showImageAndRefresh();
                } else {
                    source.displayImage(bootupModel.cover, imageView, null, new IImageSource.ISourceDisplayCallBack() {
                        @Override
                        public void onResponse(String url, @Nullable Drawable cachedDrawable) {
                            showImageAndRefresh();
                        }
                    });
                }

                videoView.setVideoStateChangeCallback(new PlayerCallback() {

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

                    // When the first video frame renders, the mute icon and cover are shown and
                    // the first-frame overlay is hidden. INVISIBLE keeps the overlay's layout
                    // space, and the page indicator is refreshed.
                    @Override
                    public void onRenderingStart() {
                        if (volumeIcon != null) {
                            volumeIcon.setVisibility(View.VISIBLE);
                        }
                        imageView.setVisibility(View.VISIBLE);
                        if (topImageView != null) {
                            topImageView.setVisibility(View.INVISIBLE);
                        }
                        refreshIndicator();
                    }

                    @Override
                    public void onPause() {

                    }

                    // If playback fails, the cover image stays on screen as the fallback.
                    @Override
                    public void onError() {
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
                // Only the first page autoplays, from the preloaded cache path of
                // bootupModel.videoCover. It loops with no controls, cannot be interrupted, and is
                // muted unless soundOn is set.
                if (position == 0) {
                    if (bootupModel != null) {
                        String path = PreloadAdManager.getInstance().getCachedPath(bootupModel.videoCover);
                        VideoPlayOptions ops = new VideoPlayOptions(path);
                        ops.autoPlay = true;
                        ops.showControls = false;
                        ops.loop = true;
                        ops.prepared = true;
                        ops.interruptible = false;
                        ops.volume = soundOn ? 1f : 0f;
                        videoView.loadAd(adModel, ops);
                        videoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Later pages do not play the video here. The frame at time 0 is decoded from
                    // the cached file off the UI thread, and the task returns quietly when there
                    // is no cached path or file.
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
                                        // Views are touched only on the UI thread. The isPlaying
                                        // check skips the overlay if playback started while the
                                        // frame was decoding, so a still frame never covers a
                                        // running video.
                                        TaskManager.getInstance().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // only show the first frame while the video is not playing yet
                                                if (videoView != null && videoView.getAdVideoControl() != null
                                                        && !videoView.getAdVideoControl().isPlaying() && topImageView != null) {
                                                    topImageView.setImageBitmap(bitmap);
                                                    topImageView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Throwable throwable) {
                                // Any decoding failure is only printed, and the overlay simply
                                // stays unset.
                                throwable.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The first page keeps its cover hidden, since it is shown there only on rendering or error;
     * other pages show the cover and refresh the indicator.
     */
    private void showImageAndRefresh() {
        if (position != 0) {
            imageView.setVisibility(View.VISIBLE);
            refreshIndicator();
        }
    }

    /**
     * Returns null if the view lookup failed or initUi has not run yet.
     */
    @Override
    @Nullable
    protected final View getMuteButton() {
        return volumeIcon;
    }

    @Override
    @Nullable
    protected final AdVideoView getVideoView() {
        return videoView;
    }
}
