package com.ximalaya.ting.android.adsdk.external.feedad;

import com.ximalaya.ting.android.adsdk.external.INativeAd;

/** One feed ad, grouped over the native ads that stand for it (AggregatedFeedAd). */
public interface IFeedAd {
    void adClose();

    void adRealCloseByUser();

    /**
     * Tells a close made by the user (adRealCloseByUser) apart from other closes.
     */
    boolean isAdRealCloseByUser();

    IAdModel getAdModel();

    GroupNativeAd getGroupNativeAd();

    INativeAd getNativeAd();

    int getShowstyle();
}
