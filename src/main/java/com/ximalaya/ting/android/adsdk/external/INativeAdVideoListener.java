/*
 * Callbacks that a native ad's video playback raises: start, pause, resume, completion, progress,
 * error and render start. Each one names the ad concerned.
 */
package com.ximalaya.ting.android.adsdk.external;

/** Told of a native ad's video playback. */
public interface INativeAdVideoListener {
    void onVideoAdStartPlay(INativeAd ad);

    void onVideoAdPaused(INativeAd ad);

    void onVideoAdContinuePlay(INativeAd ad);

    void onVideoAdComplete(INativeAd ad);

    void onProgressUpdate(INativeAd ad, int duration, int position);

    void onVideoError(INativeAd ad);

    void onRendingStart(INativeAd ad);
}
