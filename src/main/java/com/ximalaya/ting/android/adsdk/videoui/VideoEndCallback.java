package com.ximalaya.ting.android.adsdk.videoui;

/**
 * Implemented by the video view to hide its cover when rendering starts and to load it again
 * when the player is reattached.
 */
interface VideoEndCallback {
    void onRenderingStart(long duration);

    void onReattached();
}
