package com.ximalaya.ting.android.adsdk.base.video;

/**
 * Adds buffering, seeking and full-screen events to the base callbacks.
 */
public interface ExtendedPlayerCallback extends PlayerCallback {
    /**
     * 缓冲中
     */
    void onBuffering();

    /**
     * 拖动开始
     */
    void onSeekStart();

    /**
     * 拖动结束
     */
    void onSeekEnd();

    /**
     * 进入全屏
     */
    void onEnterFullScreen();

    /**
     * 退出全屏
     */
    void onExitFullScreen();
}
