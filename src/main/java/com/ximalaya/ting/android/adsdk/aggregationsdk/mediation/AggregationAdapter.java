/*
 * Wraps a FeedAd as a BaseAd typed on PlaceholderHolder, so the feed ad can be handled through the
 * BaseAd API. It reports fixed traits: mediation type 3, no bidding, no caching, a direct ad, and
 * no custom click views.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.mediation;

import com.ximalaya.ting.android.adsdk.adapter.base.BaseAd;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class AggregationAdapter extends BaseAd<PlaceholderHolder> {

    private AggregationAdapter(PlaceholderHolder placeholder) {
        super(placeholder);
    }

    /**
     * 设置广告数据
     *
     * @param feedAd FeedAd
     */
    public AggregationAdapter(PlaceholderHolder placeholder, FeedAd feedAd) {
        super(placeholder);
        // The super constructor only receives the placeholder, so the feed ad is stored here in
        // the adModel field inherited from BaseAd.
        adModel = feedAd;
    }

    public final int getMediationType() {
        return 3;
    }

    public final boolean isBiddingSupported() {
        return false;
    }

    public final boolean isCacheSupported() {
        return false;
    }

    @Override
    protected boolean isDirectAd() {
        return true;
    }

    @Override
    public boolean hasCustomClickViews() {
        return false;
    }
}
