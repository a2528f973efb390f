package com.ximalaya.ting.android.adsdk.videoui;

/**
 * Implemented by the video view to receive the pause countdown and full-screen dismissal.
 */
interface VideoEndCallback {
    void onCountdown(long duration);

    void onDismiss();
}
