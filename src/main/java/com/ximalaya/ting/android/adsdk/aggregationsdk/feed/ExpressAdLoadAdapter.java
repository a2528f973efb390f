/*
 * Receives the native load response for ExpressFeedAdProvider, groups the first slot's ads through
 * the provider's RecommendFeedAdHelper, reports a show-record list, and hands the groups to the
 * ExpressLoadCallback. Errors pass straight through. It reads and increments the provider's
 * pageIndex, so all loads from one provider share that counter.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.feed;

import android.content.Context;

import com.ximalaya.ting.android.adsdk.adapter.NativeAdAdapter;
import com.ximalaya.ting.android.adsdk.adapter.NativeAdLoadListenerAdapter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdReportHelper;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.AdSlot2;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.ArrayList;
import java.util.List;

final class ExpressAdLoadAdapter extends NativeAdLoadListenerAdapter<NativeAdAdapter> {
    final ExpressFeedAdProvider provider;
    final boolean loadMore;
    final Context context;
    final ExpressFeedAdProvider.ExpressLoadCallback callback;

    ExpressAdLoadAdapter(ExpressFeedAdProvider provider, boolean loadMore, Context context, ExpressFeedAdProvider.ExpressLoadCallback callback) {
        this.provider = provider;
        this.loadMore = loadMore;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onLoadResult(AdResponse adResponse) {
        if (loadMore) {
            // The counter advances before grouping. With the initial value 1, the first loadMore
            // response is grouped as page 2.
            provider.pageIndex++;
        }
        List<AggregatedFeedAd> adList = null;
        // Only the first slot of the response is used. With no slots, adList stays null, no report
        // is sent and the callback receives null.
        if (provider.manager != null && !AdCommonUtils.isCollectionEmpty(adResponse.slotAds)) {
            AdSlot2 adSlot2 = adResponse.slotAds.get(0);
            List<FeedAd> adModelList = adSlot2.ads;
            adList = provider.manager.buildFeedAdGroups(adModelList, provider.pageIndex, loadMore);
            List<FeedAd> recordToShowAdList = new ArrayList<>();
            // of the ads with show style 20 only the first one is reported
            boolean isSpecialFound = false;
            // Every ad is marked loaded, including those left out of the report. For example, show
            // styles 20, 5, 20 yield a report list holding the first two ads.
            for (FeedAd ad : adModelList) {
                ad.loaded = true;
                if (ad.showStyle == 20) {
                    if (!isSpecialFound) {
                        recordToShowAdList.add(ad);
                        isSpecialFound = true;
                    }
                } else {
                    recordToShowAdList.add(ad);
                }
            }
            AdReportHelper.reportAdList(context, recordToShowAdList,
                    SDKAdReportModel.newBuilder("tingShow", adSlot2.positionName)
                            .build());
        }
        callback.onAdLoad(adList);
    }

    @Override
    public final void onLoadError(int code, String message) {
        callback.onLoadError(code, message);
    }
}
