/*
 * Puts video from an AdMediaPlayer onto a TextureView, using a Surface wrapped around the view's
 * SurfaceTexture, and can size itself to the video's aspect ratio. The texture listener set in the
 * constructor creates the Surface when the texture becomes available and drops it on destruction,
 * passing each event on to the listener. attachPlayer succeeds only while that Surface is valid,
 * so a caller that gets false can attach again from onSurfaceReady. The measuring logic is the
 * same as in SurfaceVideoView.
 */
package com.ximalaya.ting.android.adsdk.base.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

final class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        IVideoView {
    /**
     * Package-visible and nullable; while it is null, texture events are dropped silently.
     */
    VideoViewListener listener;
    private Surface surface;
    private AdMediaPlayer player;
    private boolean adjustToVideo;

    TextureVideoView(Context context) {
        super(context, null);
        // Without this listener no Surface is ever created, so attachPlayer would always return
        // false.
        setSurfaceTextureListener(this);
    }

    @Override
    public final boolean attachPlayer(AdMediaPlayer player) {
        // The player is kept even when there is no surface yet, so onMeasure can read its video
        // size and a later destroy can detach it.
        this.player = player;
        if (player != null && isSurfaceValid()) {
            player.setSurface(surface);
            return true;
        }
        return false;
    }

    @Override
    public final boolean isSurfaceValid() {
        return surface != null && surface.isValid();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!adjustToVideo) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        AdMediaPlayer adMediaPlayer = player;
        int videoHeight = 0;
        int videoWidth = adMediaPlayer != null ? adMediaPlayer.getVideoWidth() : 0;
        AdMediaPlayer adMediaPlayer2 = player;
        if (adMediaPlayer2 != null) {
            videoHeight = adMediaPlayer2.getVideoHeight();
        }
        // With no player or an unknown size, getDefaultSize(0, spec) returns the spec size for
        // EXACTLY or AT_MOST and 0 for UNSPECIFIED.
        if (videoWidth == 0 || videoHeight == 0) {
            setMeasuredDimension(TextureView.getDefaultSize(videoWidth, widthMeasureSpec), TextureView.getDefaultSize(videoHeight, heightMeasureSpec));
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a 1080x1920 video in an exact 1000x1000 box gives widthSize = 1000*1080/1920 = 562.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // both sides fixed: shrink one side to keep the video's aspect ratio
            int widthProduct = videoWidth * heightSize;
            int heightProduct = widthSize * videoHeight;
            if (widthProduct < heightProduct) {
                widthSize = widthProduct / videoHeight;
            } else if (widthProduct > heightProduct) {
                heightSize = heightProduct / videoWidth;
            }
        } else if (widthMode == MeasureSpec.EXACTLY) {
            // Example: exact width 1080 with a 1080x1920 video gives height = 1920*1080/1080 =
            // 1920, unless an AT_MOST bound is smaller.
            int height = videoHeight * widthSize / videoWidth;
            if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                // too tall for the bound: mark the measured height as too small
                heightSize |= MEASURED_STATE_TOO_SMALL;
            } else {
                heightSize = height;
            }
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // Example: exact height 960 with a 1080x1920 video gives width = 1080*960/1920 = 540.
            int width = videoWidth * heightSize / videoHeight;
            if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                // too wide for the bound: mark the measured width as too small
                widthSize |= MEASURED_STATE_TOO_SMALL;
            } else {
                widthSize = width;
            }
        } else {
            int width;
            // Example: no exact side, an AT_MOST height of 960 and a 1080x1920 video give width =
            // 960*1080/1920 = 540, and the height stays at the bound.
            if (heightMode == MeasureSpec.AT_MOST && videoHeight > heightSize) {
                width = heightSize * videoWidth / videoHeight;
            } else {
                width = videoWidth;
                heightSize = videoHeight;
            }
            // If the width still exceeds an AT_MOST bound, widthSize keeps the bound and the
            // height is recomputed from it, which preserves the ratio.
            if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                heightSize = videoHeight * widthSize / videoWidth;
            } else {
                widthSize = width;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface wraps the texture each time it becomes available, so a player attached
        // before a destroy must be attached again after this.
        surface = new Surface(surfaceTexture);
        if (listener != null) {
            listener.onSurfaceReady(this);
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Unlike the SurfaceView variant, the listener is told about the destruction before the
        // surface and the player are cleared.
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
        surface = null;
        AdMediaPlayer adMediaPlayer = player;
        if (adMediaPlayer != null) {
            adMediaPlayer.setSurface(null);
        }
        // Returning true tells TextureView to release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (listener != null) {
            listener.onSurfaceSizeChanged();
        }
    }

    /**
     * This is called for every new frame; nothing needs doing here.
     */
    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public final void setListener(VideoViewListener videoViewListener) {
        listener = videoViewListener;
    }

    @Override
    public final void setAdjustToVideo(boolean adjustToVideo) {
        this.adjustToVideo = adjustToVideo;
    }

    @Override
    public final int getViewType() {
        // 1 marks the TextureView-based view; SurfaceVideoView returns 0.
        return 1;
    }
}
