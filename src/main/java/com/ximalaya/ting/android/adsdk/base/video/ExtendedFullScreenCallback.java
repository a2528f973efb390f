/*
 * Adds a full-screen query to the base playback callbacks.
 */
package com.ximalaya.ting.android.adsdk.base.video;

public interface ExtendedFullScreenCallback extends PlayerCallback {
    /**
     * 是否全屏
     */
    boolean isFullScreen();
}
