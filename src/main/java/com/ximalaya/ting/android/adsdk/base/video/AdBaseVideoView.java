/*
 * Plays an ad video inside a container view. It builds an AdMediaPlayer, renders it into either a
 * SurfaceVideoView or a TextureVideoView, and lays an AdCheckView on top; that view's show and
 * hide events pause and resume playback and attach or release the render surface. Player events
 * flow from AdMediaPlayer into the inner VideoPlayerListener, which maps state codes to
 * FullScreenPlayerCallback calls and relays size changes to layout and to the VideoSizeListener.
 * Detaching from the window resets the player, and a later reattach prepares the source again.
 * Callers set the callbacks and then pass a VideoSource to setPlayerData, which starts
 * preparation; the player is attached once the render view reports its surface ready.
 */
package com.ximalaya.ting.android.adsdk.base.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.viewcheck.AdCheckView;
import com.ximalaya.ting.android.adsdk.bridge.viewcheck.IViewStatusListener;

public class AdBaseVideoView extends BaseContainerView implements PlayerControl, IViewStatusListener {
    public static final int TYPE_SURFACE = 0;
    public static final int TYPE_TEXTURE = 1;
    public AdMediaPlayer player;
    private IVideoView currentView;
    /**
     * Set when the view is hidden: true only if the player was active at that moment. The next
     * show then restarts playback that hiding stopped, and leaves an earlier pause in place.
     */
    private boolean resumeOnAttach;
    private VideoSource playerData;
    private VideoSizeListener sizeChangeCallback;
    private FullScreenPlayerCallback stateCallback;
    @Nullable
    SurfaceVideoView surfaceView;
    @Nullable
    TextureVideoView textureView;
    private final IVideoView.VideoViewListener viewListener;
    /**
     * Null means the choice comes from the useSurfaceView XML attribute; only the boolean
     * constructor sets it, and it must be set before init reads it.
     */
    private Boolean useSurfaceView = null;
    /**
     * Tells a reattach apart from the first attach, so onAttachedToWindow re-prepares the source
     * only after onDetachedFromWindow has reset the player.
     */
    private boolean detachedFromWindow = false;

    {
        // Built in an instance initialiser so it exists before any constructor calls init and
        // hands it to the chosen video view.
        viewListener = new IVideoView.VideoViewListener() {
            @Override
            public void onSurfaceDestroyed() {
                if(stateCallback != null) {
                    stateCallback.onSurfaceDestroyed();
                }
            }

            @Override
            public void onSurfaceSizeChanged() {
                if(stateCallback != null) {
                    FullScreenPlayerCallback callback = stateCallback;
                    // In full screen, a surface resize during playback restarts the video from 0;
                    // SEEK_CLOSEST, available from API 26, seeks to the exact frame rather than
                    // the nearest sync frame.
                    if (stateCallback.isFullScreen()) {
                        if(player != null && player.isPlaying()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                player.seekTo(0, MediaPlayer.SEEK_CLOSEST);
                            } else {
                                player.seekTo(0);
                            }
                        }
                    }
                }
            }

            @Override
            public void onVideoChanged() {
            }

            @Override
            public void onSurfaceReady(@NonNull View view) {
                // Only the view chosen in initViewType may take the player; a ready event from any
                // other view is ignored.
                if (view == currentView && canAttachPlayer()) {
                    currentView.attachPlayer(player);
                    if (stateCallback != null) {
                        FullScreenPlayerCallback callback = stateCallback;
                    }
                }
            }
        };
    }

    public AdBaseVideoView(@NonNull Context context) {
        this(context, null);
    }

    public AdBaseVideoView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Passing a null surface unbinds the player from its output; this is called only from
     * onVisibilityChanged after player was checked non-null.
     */
    private void releaseSurface() {
        player.setSurface(null);
    }

    public AdBaseVideoView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context, attributeSet);
    }

    @Override
    public final void restoreVolume() {
        if (player != null) {
            VideoSource source = player.dataSource;
            if (source != null) {
                float volume = source.volume;
                // A positive source volume wins, for example 0.6 gives (0.6, 0.6). A volume of 0
                // or below, or no source at all, falls back to full volume 1.0.
                if (volume > 0.0F) {
                    player.setVolume(volume, volume);
                    return;
                }
            }
            player.setVolume(1.0F, 1.0F);
        }
    }

    @Override
    public final void muteVolume() {
        if (this.player != null) {
            this.player.setVolume(0.0F, 0.0F);
        }
    }

    /**
     * 初始化播放器、视频视图和可见性检测视图
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // The player exists before initViewType so the render view's ready callback can attach it.
        // The check view is added last, so it is the topmost child.
        this.player = new AdMediaPlayer(context);
        this.player.setListener(new VideoPlayerListener());
        initViewType(context, attrs);
        addCheckView(context);
    }

    private void initViewType(Context context, @Nullable AttributeSet attrs) {
        boolean isViewType = false;
        if (useSurfaceView != null) {
            isViewType = useSurfaceView;
        } else {
            try{
                // The styleable array and its index are looked up by name at runtime; any failure
                // is printed and leaves the default false, which selects TextureView.
                TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray(context, "AdBaseVideoView"));
                isViewType = typedArray.getBoolean(ResourceHelper.getStyleableId(context, "AdBaseVideoView_useSurfaceView"), false);
                typedArray.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only one render view is created, and currentView points at it; the other field stays
        // null, which the size handler in VideoPlayerListener checks.
        if(isViewType) {
            Logger2.writeToFile("viewType is SurfaceView");
            surfaceView = new SurfaceVideoView(context);
            surfaceView.listener = viewListener;
            addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            currentView = surfaceView;
        } else {
            Logger2.writeToFile("viewType is TextureView");
            textureView = new TextureVideoView(context);
            textureView.listener = viewListener;
            currentView = textureView;
            addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void addCheckView(Context context) {
        AdCheckView checkView = new AdCheckView(context);
        // This view receives onViewShow and onViewHide, which drive onVisibilityChanged.
        checkView.setViewStatusListener(this);
        addView(checkView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onViewHide(View view) {
        this.onVisibilityChanged(false);
    }

    @Override
    public void onViewShow(View view) {
        this.onVisibilityChanged(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching called resetForNewSource, so on a reattach the source must be prepared again;
        // the callback hears onReattached first.
        if (player != null && detachedFromWindow) {
            if(stateCallback != null) {
                ExtendedPlayerCallback callback = stateCallback;
                callback.onReattached();
            }
            player.prepareSource();
        }
        detachedFromWindow = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Audio focus is given up and the player is reset for a fresh source; the flag lets the
        // next attach re-prepare it.
        AdMediaPlayer player = this.player;
        if (player != null) {
            detachedFromWindow = true;
            player.abandonAudioFocus();
            player.resetForNewSource();
        }
    }

    /**
     * 视图可见性变化时
     *
     * @param visible 是否可见
     */
    private void onVisibilityChanged(boolean visible) {
        if (this.player != null) {
            VideoSource dataSource = this.playerData;
            // For a preloaded source, visibility never starts or pauses playback, though surface
            // attach and release still apply.
            boolean preloaded = dataSource != null && dataSource.preloaded;
            // Example: a non-preloaded video that is playing when hidden is paused with
            // resumeOnAttach set to true, so the next show calls start and attaches the view
            // again.
            if (visible) {
                if (!preloaded && this.resumeOnAttach) {
                    this.player.start();
                }

                // The player is bound to and released from the render view only when there is no
                // data yet or cacheEnabled is set; otherwise the surface stays bound while hidden.
                if (this.playerData == null || this.playerData.cacheEnabled) {
                    this.currentView.attachPlayer(this.player);
                }
            } else {
                if (!preloaded) {
                    // Both branches pause the player; resumeOnAttach is true only when playback was
                    // active.
                    if (player.isActive()) {
                        player.pause();
                        this.resumeOnAttach = true;
                    } else {
                        player.pause();
                        this.resumeOnAttach = false;
                    }
                }

                if (this.playerData == null || this.playerData.cacheEnabled) {
                    releaseSurface();
                }
            }
        }
    }

    @Override
    public final boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    @Override
    public final void play() {
        if (this.player != null) {
            this.player.start();
        }
    }

    @Override
    public final void pause() {
        if (this.player != null) {
            this.player.pause();
        }
    }

    @Override
    public final void seekTo(int time) {
        if (this.player != null) {
            // The same API-level split as the full-screen restart: exact-frame seek on API 26 and
            // later, default seek below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.player.seekTo(time, MediaPlayer.SEEK_CLOSEST);

            } else {
                this.player.seekTo(time);
            }
        }
    }

    @Override
    public int getCurPos() {
        // Returns 0 instead of failing when no player exists; getDuration and getVolume do the
        // same.
        return player != null ? this.player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return this.player != null ? this.player.getDuration() : 0;
    }

    @Override
    public float getVolume() {
        return player != null ? player.volume : 0.0f;
    }

    @Override
    public final void toggleMute() {
        if (this.player != null) {
            // The player's fadeTimer is cancelled before the new volume is set.
            if (this.player.fadeTimer != null) {
                this.player.fadeTimer.cancel();
            }

            // This switches between muted and the source volume, for example from 0 to a source
            // volume of 0.8, or from 0.8 back to 0.
            if (player.volume == 0.0F) {
                float v = player.dataSource.volume;
                player.setVolume(v, v);
            } else {
                this.player.setVolume(0.0F, 0.0F);
            }
        }
    }

    /**
     * Order matters: the source and its start position reach the player before prepareSource, so
     * preparation uses them. Then interruptible is passed to currentView.setAdjustToVideo.
     */
    public void setPlayerData(@NonNull VideoSource data) {
        this.playerData = data;
        this.player.dataSource = data;
        this.player.pendingSeekPosition = data.startPosition;
        this.player.prepareSource();
        if (data != null) {
            this.currentView.setAdjustToVideo(data.interruptible);
        }

    }

    public void setVideoSizeChange(VideoSizeListener callback) {
        this.sizeChangeCallback = callback;
    }

    public void setVideoStateChangeCallback(FullScreenPlayerCallback callback) {
        this.stateCallback = callback;
    }

    /**
     * Field initialisers run after super returns and would reset useSurfaceView to null, so the
     * flag is assigned after super and before init reads it.
     */
    public AdBaseVideoView(@NonNull Context context, boolean useSurface) {
        super(context, null, 0);
        useSurfaceView = useSurface;
        init(context, null);
    }

    final class VideoPlayerListener implements PlayerListener {
        /**
         * Previous state code. It starts at 0, so a first change to 2 reports onStart, while 1
         * followed by 2 reports onResume.
         */
        private int playbackState;

        @Override
        public final void onReset() {
        }

        @Override
        public final void onStateChanged(int state) {
            if(stateCallback != null) {
                // A change from state 1 (paused) to state 2 (playing) is reported as a resume
                // rather than as a start.
                if(playbackState == 1 && state == 2) {
                   stateCallback.onResume();
                } else if(state == 5) {
                    stateCallback.onError();
                } else if(state == 1){
                    stateCallback.onPause();
                } else if(state == 2) {
                    stateCallback.onStart();
                }
            }

            // Recorded for every code, even codes that trigger no callback, so only a direct
            // change from 1 to 2 counts as a resume; for example 1, then 3, then 2 reports
            // onStart.
            playbackState = state;
        }

        @Override
        public final void onCompletion() {
            // AdVideoPresenter.onComplete shows the end card and reports the end event.
            if (stateCallback != null) {
                stateCallback.onComplete();
            }
        }

        @Override
        public final void onRenderingStart() {
            Logger2.writeToFile("onVideoRendingStart");
           // AdVideoPresenter.onRenderingStart is the first-frame hook: it hides the cover.
           if(stateCallback != null) {
               stateCallback.onRenderingStart();
           }
        }

        @Override
        public final void onLoop() {
            if (stateCallback != null) {
                FullScreenPlayerCallback callback = AdBaseVideoView.this.stateCallback;
            }
        }

        @Override
        public final void onVideoSizeChanged(@NonNull AdMediaPlayer mp, int width, int height) {
            // forceLayout marks the child dirty, so the requestLayout that follows re-measures it
            // with the new video size; only the render view that was created is non-null.
            if(textureView != null) {
                textureView.forceLayout();
            }
            if(surfaceView != null) {
                surfaceView.forceLayout();
            }
            AdBaseVideoView.this.requestLayout();
            if (sizeChangeCallback != null) {
               sizeChangeCallback.onVideoSizeChanged(mp, width, height);
            }
        }

        @Override
        public final void onProgress(int pos, int duration) {
            if (stateCallback != null) {
                stateCallback.onProgress(pos, duration);
            }
        }
    }
}
