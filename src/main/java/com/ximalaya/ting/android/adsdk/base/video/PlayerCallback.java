package com.ximalaya.ting.android.adsdk.base.video;

/**
 * Lifecycle callbacks for player consumers; progress values are in milliseconds.
 */
public interface PlayerCallback {
    /**
     * 视频准备回调
     */
    void onPrepared();

    /**
     * @param currentPosition 当前位置
     * @param duration        总时长
     */
    void onProgress(int currentPosition, int duration);

    /**
     * 暂停
     */
    void onPause();

    /**
     * 恢复播放
     */
    void onResume();

    /**
     * 播放完成
     */
    void onComplete();

    /**
     * 播放错误
     */
    void onError();

    /**
     * 播放停止
     */
    void onStop();
}
