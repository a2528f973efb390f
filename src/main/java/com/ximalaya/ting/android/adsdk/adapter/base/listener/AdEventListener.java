package com.ximalaya.ting.android.adsdk.adapter.base.listener;

import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * Callbacks for ad responses, failed requests, state changes and status codes, keyed by the
 * request's start time or by FeedAd.
 */
public interface AdEventListener {
    void onAdEvent(long startTime, AdResponse adResponse, boolean isGroupAd);
    void onAdRequestFailed(long startTime, String slotId);
    void onAdState(FeedAd ad, boolean isStart, boolean isAfterSave);
    void onAdProgress(FeedAd ad, int status);
    void onAdRange(FeedAd ad, int status, int backStatus);

}
