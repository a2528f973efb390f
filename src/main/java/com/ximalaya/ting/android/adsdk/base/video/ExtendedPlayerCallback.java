package com.ximalaya.ting.android.adsdk.base.video;

/**
 * Adds buffering, seeking, surface, reattach and full-screen events to the base callbacks.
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
     * 视频表面销毁
     */
    void onSurfaceDestroyed();

    /**
     * 重新附加到窗口，即将重新准备视频
     */
    void onReattached();

    /**
     * 退出全屏
     */
    void onExitFullScreen();
}
