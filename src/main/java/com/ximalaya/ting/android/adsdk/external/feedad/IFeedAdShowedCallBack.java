package com.ximalaya.ting.android.adsdk.external.feedad;

/** Told when a feed ad is shown. */
public interface IFeedAdShowedCallBack {
    /**
     * Called with the feed ad that was just shown.
     */
    void onAdShow(IFeedAd ad);
}
