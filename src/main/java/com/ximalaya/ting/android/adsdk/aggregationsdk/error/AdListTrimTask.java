/*
 * Filters a copy of an ad list and sends at most its first remaining ad to AdListUtils.reportAds
 * for preloading, without forcing.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.ArrayList;
import java.util.List;

final class AdListTrimTask implements Runnable {

    private final List<FeedAd> ads;

    public AdListTrimTask(List<FeedAd> list) {
        // Copying keeps filterInvalid from removing entries from the caller's list.
        this.ads = new ArrayList<>(list);
    }

    private static void trimAndReport(@NonNull List<FeedAd> ads) {
        if (AdCommonUtils.isCollectionEmpty(ads)) {
            return;
        }
        AdListUtils.filterInvalid(ads);
        if (AdCommonUtils.isCollectionEmpty(ads)) {
            return;
        }
        List<FeedAd> preloadAds;
        // Example: three valid ads after filtering leave a one-item list holding the first; a
        // single ad is reported as it is.
        if (ads.size() > 1) {
            preloadAds = new ArrayList<>(ads.subList(0, 1));
        } else {
            preloadAds = ads;
        }
        AdListUtils.reportAds(preloadAds, false);
    }

    @Override
    public final void run() {
        List<FeedAd> ads = this.ads;
        trimAndReport(ads);
    }
}
