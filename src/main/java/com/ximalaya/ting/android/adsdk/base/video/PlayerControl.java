/*
 * Controls offered to callers: playback, seeking, mute handling, and reads of position, duration
 * and volume.
 */
package com.ximalaya.ting.android.adsdk.base.video;

public interface PlayerControl {
    /**
     * 开始播放
     */
    void play();

    /**
     * 快进
     */
    void seekTo(int seekPosition);

    /**
     * 暂停
     */
    void pause();

    /**
     * Reports whether the video is currently playing.
     */
    boolean isPlaying();

    /**
     * 切换静音
     */
    void toggleMute();

    /**
     * 恢复音量
     */
    void restoreVolume();

    /**
     * 静音
     */
    void muteVolume();

    /**
     * 当前进度
     */
    int getCurPos();

    /**
     * 视频长度
     */
    int getDuration();

    /**
     * 音量
     */
    float getVolume();
}
