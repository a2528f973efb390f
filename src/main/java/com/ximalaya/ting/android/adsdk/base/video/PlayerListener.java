/*
 * Receives AdMediaPlayer events; onStateChanged carries the player's integer state values, and
 * onLoop comes before a loop restart.
 */
package com.ximalaya.ting.android.adsdk.base.video;

import androidx.annotation.NonNull;

interface PlayerListener {
    void onStateChanged(int state);

    void onProgress(int currentPos, int duration);

    void onVideoSizeChanged(@NonNull AdMediaPlayer player, int width, int height);

    void onCompletion();

    void onRenderingStart();

    void onLoop();

    void onReset();

}
