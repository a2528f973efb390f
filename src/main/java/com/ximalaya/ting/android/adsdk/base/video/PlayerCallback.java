package com.ximalaya.ting.android.adsdk.base.video;

/**
 * Lifecycle callbacks for player consumers; progress values are in milliseconds.
 */
public interface PlayerCallback {
    /**
     * 开始播放
     */
    void onStart();

    /**
     * @param currentPosition 当前位置
     * @param duration        总时长
     */
    void onProgress(int currentPosition, int duration);

    /**
     * 开始渲染
     */
    void onRenderingStart();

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
}
