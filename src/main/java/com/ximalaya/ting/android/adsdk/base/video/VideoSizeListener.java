/*
 * Callback for a player's new video width and height.
 */
package com.ximalaya.ting.android.adsdk.base.video;

import android.media.MediaPlayer;

public interface VideoSizeListener {
    void onVideoSizeChanged(MediaPlayer player, int width, int height);
}
