package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventDispatcher;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.net.AdRequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Requests splash ads from the given URL and returns the ads of the first slot.
 */
final class AdListFetcher implements Callable {

    private final boolean isStartType;
    private final long requestId;

    private final String url;

    public AdListFetcher(boolean isStartType, String url, long requestId) {
        this.isStartType = isStartType;
        this.url = url;
        this.requestId = requestId;
    }

    public final List<FeedAd> fetchAds() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // The start type is sent as "1" or "0"; isSplashAd is always "true".
        params.put("startType", isStartType ? "1" : "0");
        params.put("isSplashAd", "true");
        AdResponse adResponse = AdRequestManager.fetchAd(url, params);
        if (adResponse != null) {
            // The full response is dispatched under the request id before the ads are extracted,
            // even when no slot holds ads.
            AdEventDispatcher.SingletonHolder.getInstance().onAdEvent(requestId, adResponse, false);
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
