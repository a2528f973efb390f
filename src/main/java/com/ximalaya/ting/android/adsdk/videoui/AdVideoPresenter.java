/*
 * Drives one ad video by turning player events from AdBaseVideoView into control-bar and end-card
 * updates. It forwards each event to an optional PlayerCallback and reports playback milestones to
 * DpCallbackDispatcher. The constructor registers the size and state callbacks and builds
 * AdVideoControls and AdEndCardView around the same player, and bind() then supplies the ad model
 * and VideoPlayOptions for each ad. The event codes sent with the model are 1 on start, 2 on
 * completion and 5 on the first error. When the surface is destroyed after a start, the code is 3
 * or 4, chosen by the finished flag.
 */
package com.ximalaya.ting.android.adsdk.videoui;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.video.AdBaseVideoView;
import com.ximalaya.ting.android.adsdk.base.video.ExtendedFullScreenCallback;
import com.ximalaya.ting.android.adsdk.base.video.ExtendedPlayerCallback;
import com.ximalaya.ting.android.adsdk.base.video.FullScreenPlayerCallback;
import com.ximalaya.ting.android.adsdk.base.video.PlayerCallback;
import com.ximalaya.ting.android.adsdk.base.video.PlayerControl;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.base.video.VideoSizeListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;

/**
 * 控制视频播放器、控制栏与结束卡
 */
public final class AdVideoPresenter {

    /**
     * Set by markFinished() and cleared by bind(). It picks event code 3 over 4 when the surface
     * is destroyed.
     */
    public boolean finished;
    AdBaseVideoView baseVideoView;
    /**
     * This is the same AdVideoView object as coverCallback. This reference is used for resizing,
     * the other for rendering and reattach notices.
     */
    AdVideoView videoView;
    VideoSizeListener sizeChangeListener;
    PlayerCallback stateListener;
    final VideoEndCallback coverCallback;
    final AdVideoControls controlView;
    final AdEndCardView endCardView;
    /**
     * Copied from options.duration in bind(), and 0 until the first bind.
     */
    long duration;
    BaseAdSDKAdapterModel adModel;
    private VideoPlayOptions playOptions;

    /**
     * Registers this presenter's state and size callbacks on the player at construction, so events
     * arriving before bind() still reach them. The adVideoView is used both as the
     * rendering-start/reattach target and as the view whose height is resized.
     */
    public AdVideoPresenter(AdBaseVideoView sdkVideoView, View controlView, ViewStub endCardStub,
                     AdVideoView adVideoView) {
        this.baseVideoView = sdkVideoView;
        baseVideoView.setVideoStateChangeCallback(stateCallback);
        baseVideoView.setVideoSizeChange(sizeListener);
        this.coverCallback = adVideoView;
        this.videoView = adVideoView;
        this.controlView = new AdVideoControls(sdkVideoView, controlView);
        this.endCardView = new AdEndCardView(sdkVideoView, endCardStub);
    }

    /**
     * Fits the video view's height to the video's aspect ratio. It does this only while the player
     * container has a width but no height yet, and only for positive video dimensions. Example: a
     * view 1080 px wide and a 1920x1080 video give divid 0.5625 and a height of (int) 607.5 = 607.
     */
    private final VideoSizeListener sizeListener = new VideoSizeListener() {
        @Override
        public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            ViewGroup videoContainer = baseVideoView;
            if (videoContainer != null) {
                float divid = 0f;
                if (videoContainer.getHeight() == 0
                        && videoContainer.getWidth() > 0 && width > 0 && height > 0) {
                    ViewGroup.LayoutParams params = videoView.getLayoutParams();
                    divid = 1.0F * videoView.getWidth() / width;
                    params.height = (int) (divid * height);
                    videoView.setLayoutParams(params);
                    Logger2.writeToFile("videoSize change width=" + width + "  height=" + height
                            + "   params.height=" + params.height);
                }
            }

            // The external size listener is told of every change, whether or not a resize
            // happened.
            if (sizeChangeListener != null) {
                sizeChangeListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };


    private final FullScreenPlayerCallback stateCallback = new FullScreenPlayerCallback() {

        // fullScreenChecked is a one-shot latch: isFullScreen() answers once per surface, and
        // onSurfaceDestroyed() clears it.
        private boolean fullScreenChecked;
        private boolean eventReported;
        // Never cleared, so once playback has started, every later surface loss is reported.
        private boolean started;

        @Override
        public final void onStart() {
            // Marks that playback has started; a lost surface is reported only after this.
            started = true;
            controlView.show();
            if (stateListener != null) {
                stateListener.onStart();
            }
            // Hides a card left over from a previous completion, such as when retry replays the
            // video.
            if (endCardView.endCardRoot != null) {
                endCardView.endCardRoot.setVisibility(View.INVISIBLE);
            }
            // Start is reported with position 0 and the player's current duration.
            DpCallbackDispatcher.SingletonHolder.getInstance().notifyModelEvent(
                    adModel, 1, 0, baseVideoView.getDuration());
        }

        @Override
        public final void onRenderingStart() {
            if (coverCallback != null) {
                coverCallback.onRenderingStart(duration);
            }
            if (stateListener != null) {
                stateListener.onRenderingStart();
            }
        }

        @Override
        public final void onPause() {
            // Pausing only switches the controls to their play button; nothing is reported to
            // DpCallbackDispatcher.
            controlView.showPlayButton();
            if (stateListener != null) {
                stateListener.onPause();
            }
        }

        @Override
        public final void onResume() {
            controlView.show();
            if (stateListener != null) {
                stateListener.onResume();
            }
        }

        @Override
        public final void onComplete() {
            controlView.resetControls();
            // In full screen the control bar is hidden and the video view loses its click listener
            // and clickability, so taps on the video reach no handler while the end card shows.
            if (controlView.adData.fullScreen) {
                controlView.rootView.setVisibility(View.INVISIBLE);
                controlView.videoView.setOnClickListener(null);
                controlView.videoView.setClickable(false);
            }

            if (stateListener != null) {
                stateListener.onComplete();
            }
            // Runs after the listener's onComplete, and does nothing for non-full-screen ads.
            endCardView.showEndCard();
            // On completion, the duration is passed as both the position and the total.
            int duration = baseVideoView.getDuration();
            DpCallbackDispatcher.SingletonHolder.getInstance().notifyModelEvent(
                    adModel, 2, duration, duration);
        }

        @Override
        public final void onError() {
            controlView.resetControls();
            // After an error the volume button is hidden as well.
            controlView.volumeButton.setVisibility(View.INVISIBLE);
            if (stateListener != null) {
                stateListener.onError();
            }
            // The error event is reported at most once for the lifetime of this presenter. bind()
            // does not reset this flag.
            if (!eventReported) {
                eventReported = true;
                DpCallbackDispatcher.SingletonHolder.getInstance().notifyModelEvent(
                        adModel, 5, baseVideoView.getCurPos(), baseVideoView.getDuration());
            }
        }

        // Seek start, full-screen exit and buffering are ignored and not forwarded to the
        // listener.
        @Override
        public final void onSeekStart() {
        }

        @Override
        public final void onSurfaceDestroyed() {
            fullScreenChecked = false;
            // A surface lost before onStart is not reported. The event code depends on
            // whether markFinished() has been called.
            if (started) {
                DpCallbackDispatcher.SingletonHolder.getInstance().notifyModelEvent(adModel,
                        finished ? 3 : 4,
                        baseVideoView.getCurPos(), baseVideoView.getDuration());
            }
            // Only listeners that implement ExtendedPlayerCallback hear of the destroyed surface.
            if (stateListener instanceof ExtendedPlayerCallback) {
                ((ExtendedPlayerCallback) stateListener).onSurfaceDestroyed();
            }
        }

        // Only the cover callback learns of reattachment; stateListener is not told.
        @Override
        public final void onReattached() {
            if (coverCallback != null) {
                coverCallback.onReattached();
            }
        }

        @Override
        public final void onExitFullScreen() {
        }

        // Returns false after the first call until the next onSurfaceDestroyed. It returns true
        // only when the listener is an ExtendedFullScreenCallback that reports full screen.
        @Override
        public final boolean isFullScreen() {
            if (fullScreenChecked) {
                return false;
            }
            fullScreenChecked = true;
            return stateListener instanceof ExtendedFullScreenCallback &&
                    ((ExtendedFullScreenCallback) stateListener).isFullScreen();
        }

        // Each progress tick updates the control bar before it reaches the listener.
        @Override
        public final void onProgress(int curPos, int duration) {
            controlView.updateProgress(curPos, duration);
            if (stateListener != null) {
                stateListener.onProgress(curPos, duration);
            }
        }

        @Override
        public final void onBuffering() {
            // nop
        }
    };

    /**
     * The listener may be null, and each forwarding call checks for that.
     */
    private void setStateListener(PlayerCallback listener) {
        stateListener = listener;
    }

    /**
     * Exposes the player itself through its PlayerControl interface.
     */
    private PlayerControl getPlayerControl() {
        return baseVideoView;
    }

    private void setSizeChangeListener(VideoSizeListener listener) {
        sizeChangeListener = listener;
    }

    /**
     * Switches the surface-destroyed report from code 4 to code 3 until the next bind().
     */
    private void markFinished() {
        finished = true;
    }

    /**
     * Prepares the presenter for a new ad by resetting the finished flag. The started flag inside
     * the state callback carries over from earlier ads.
     */
    public final void bind(BaseAdSDKAdapterModel adModel, @NonNull VideoPlayOptions options) {
        this.finished = false;
        this.adModel = adModel;
        this.playOptions = options;
        // The duration from the options is what onRenderingStart passes to the VideoEndCallback.
        this.duration = options.duration;

        // With autoPlay, player data is set right away. Otherwise it is set only when the control
        // bar's play click fires, which passes the same options.
        if (options.autoPlay) {
            baseVideoView.setPlayerData(options);
        }
        controlView.bindAd(options, new AdVideoControls.ClickCallback() {
            @Override
            public final void onPlayClick() {
                if (baseVideoView != null) {
                    baseVideoView.setPlayerData(options);
                }
            }
        });
        // Rebinding the end card hides any card still shown from the previous ad.
        endCardView.bindAdData(options);
    }

}
