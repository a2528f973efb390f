package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventDispatcher;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.net.AdRequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Requests splash ads for the given slot id and returns the ads of the first slot.
 */
final class AdListFetcher implements Callable {

    private final boolean isStartType;
    private final long startTime;

    private final String slotId;

    public AdListFetcher(boolean isStartType, String slotId, long startTime) {
        this.isStartType = isStartType;
        this.slotId = slotId;
        this.startTime = startTime;
    }

    public final List<FeedAd> fetchAds() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // The start type is sent as "1" or "0"; isSplashAd is always "true".
        params.put("startType", isStartType ? "1" : "0");
        params.put("isSplashAd", "true");
        AdResponse adResponse = AdRequestManager.fetchAd(slotId, params);
        if (adResponse != null) {
            // The full response is dispatched under the start time before the ads are extracted,
            // even when no slot holds ads.
            AdEventDispatcher.SingletonHolder.getInstance().onAdEvent(startTime, adResponse, false);
            // Only slot 0 is read. An empty slotAds list would throw here instead of returning
            // null.
            if (adResponse.slotAds != null && adResponse.slotAds.get(0) != null) {
                return adResponse.slotAds.get(0).ads;
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public final Object call() throws Exception {
        return fetchAds();
    }
}
