package com.ximalaya.ting.android.adsdk.adapter.base.listener;

import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * Callbacks for ad events, event URLs, state changes, progress and ranges, keyed by slot id or by
 * FeedAd.
 */
public interface AdEventListener {
    void onAdEvent(long slotId, AdResponse adResponse, boolean isGoal);
    void onAdEventUrl(long slotId, String eventUrl);
    void onAdState(FeedAd ad, boolean isStart, boolean isAfterSave);
    void onAdProgress(FeedAd ad, int progress);
    void onAdRange(FeedAd ad, int start, int end);

}
