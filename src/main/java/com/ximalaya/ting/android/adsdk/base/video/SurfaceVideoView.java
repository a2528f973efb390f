/*
 * Puts video from an AdMediaPlayer onto a SurfaceView's holder surface, and can size itself to the
 * video's aspect ratio. The holder callbacks registered in the constructor store or clear the
 * surface and pass each event on to the listener. attachPlayer succeeds only after surfaceCreated
 * has stored a valid surface, so a caller that gets false can attach again from onSurfaceReady. On
 * destruction the player lets go of the surface before the field is cleared.
 */
package com.ximalaya.ting.android.adsdk.base.video;

import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

final class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback,
        IVideoView {
    private AdMediaPlayer player;
    private Surface surface = null;
    private boolean adjustToVideo;
    /**
     * Package-visible and nullable; while it is null, surface events are dropped silently.
     */
    VideoViewListener listener = null;

    SurfaceVideoView(Context context) {
        super(context, null);
        // Without this registration surfaceCreated never runs, surface stays null and attachPlayer
        // always returns false.
        getHolder().addCallback(this);
    }

    @Override
    public final boolean attachPlayer(AdMediaPlayer player) {
        // The player is kept even when there is no surface yet, so onMeasure can read its video
        // size and surfaceDestroyed can detach it later.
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
            setMeasuredDimension(SurfaceView.getDefaultSize(videoWidth, widthMeasureSpec), SurfaceView.getDefaultSize(videoHeight, heightMeasureSpec));
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Example: with a 1920x1080 video in an exact 1000x1000 box, heightProduct is larger, so
        // heightSize = 1000*1080/1920 = 562.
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
            // Example: exact width 720 with a 1920x1080 video gives height = 1080*720/1920 = 405.
            // That value is used unless an AT_MOST bound is smaller.
            int height = videoHeight * widthSize / videoWidth;
            if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                // too tall for the bound: mark the measured height as too small
                heightSize |= MEASURED_STATE_TOO_SMALL;
            } else {
                heightSize = height;
            }
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // Example: exact height 540 with a 1920x1080 video gives width = 1920*540/1080 = 960.
            int width = videoWidth * heightSize / videoHeight;
            if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                // too wide for the bound: mark the measured width as too small
                widthSize |= MEASURED_STATE_TOO_SMALL;
            } else {
                widthSize = width;
            }
        } else {
            int width;
            // Example: no exact side, an AT_MOST height of 500 and a 1920x1080 video give width =
            // 500*1920/1080 = 888. The height stays at the bound.
            if (heightMode == MeasureSpec.AT_MOST && videoHeight > heightSize) {
                width = heightSize * videoWidth / videoHeight;
            } else {
                width = videoWidth;
                heightSize = videoHeight;
            }
            // If the width is still over an AT_MOST bound, widthSize keeps the bound and the
            // height is recomputed from it, which keeps the aspect ratio.
            if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                heightSize = videoHeight * widthSize / videoWidth;
            } else {
                widthSize = width;
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (listener != null) {
            listener.onSurfaceSizeChanged();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The surface must be stored before onSurfaceReady fires, because a listener that calls
        // attachPlayer from there relies on isSurfaceValid being true.
        surface = surfaceHolder.getSurface();
        if (listener != null) {
            Rect surfaceFrame = surfaceHolder.getSurfaceFrame();
            listener.onSurfaceReady(this);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The player is detached first, so it no longer holds the surface that is released after
        // this callback returns.
        if (player != null) {
            player.setSurface(null);
        }
        surface = null;
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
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
        // 0 marks the SurfaceView-based view; TextureVideoView returns 1.
        return 0;
    }
}
