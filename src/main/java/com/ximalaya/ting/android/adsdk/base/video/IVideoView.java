/*
 * Defines what a video view must offer: it attaches an AdMediaPlayer to its drawing surface, can
 * size itself to the video, reports its view type, and tells a listener about surface lifecycle
 * and size changes.
 */
package com.ximalaya.ting.android.adsdk.base.video;

import android.view.View;

import androidx.annotation.NonNull;

interface IVideoView {

    boolean attachPlayer(AdMediaPlayer adMediaPlayer);

    boolean isSurfaceValid();

    void setListener(VideoViewListener videoViewListener);

    void setAdjustToVideo(boolean adjustToVideo);

    int getViewType();

    interface VideoViewListener {
        void onVideoChanged();
        void onSurfaceReady(@NonNull View view);
        void onSurfaceDestroyed();
        void onSurfaceSizeChanged();
    }
}
