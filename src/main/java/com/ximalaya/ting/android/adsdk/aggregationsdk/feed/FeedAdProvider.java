/*
 * Provides non-express feed ads. loadFeedAd runs the same grouped native load as the express
 * provider but handles the response inline and returns the AggregatedFeedAd groups directly as
 * IFeedAd. insertFeedAd fetches a stored group by position, onAdSetDataToView runs the helper's
 * show check with the helper's callback, and onListScroll forwards scroll state. loadCount starts
 * at 1 and rises once for each result delivered to a prepareLoad request.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.feed;

import android.content.Context;

import com.ximalaya.ting.android.adsdk.XmAdSdkAdapter;
import com.ximalaya.ting.android.adsdk.adapter.NativeAdAdapter;
import com.ximalaya.ting.android.adsdk.adapter.NativeAdLoadListenerAdapter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.SDKManagerRegistry;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdReportHelper;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdHandler;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdLoadCallBack;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdProvider;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdShowedCallBack;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.AdSlot2;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.ArrayList;
import java.util.List;

public final class FeedAdProvider implements IFeedAdProvider {
    private int loadCount = 1;
    private final RecommendFeedAdHelper manager = new RecommendFeedAdHelper();

    @Override
    public final IFeedAd insertFeedAd(int position) {
        return manager.getFeedAdGroup(position);
    }

    @Override
    public final void loadFeedAd(Context context, String adSlotId, boolean prepareLoad, IFeedAdHandler adHandler, IFeedAdLoadCallBack adLoadCallBack) {
        if (adLoadCallBack == null) {
            return;
        }
        // The handler is stored on the helper, so each load replaces the previous one.
        manager.adHandler = adHandler;
        XmAdSdkAdapter sdkManager = (XmAdSdkAdapter) SDKManagerRegistry.getManager(3);
        System.currentTimeMillis();
        XmLoadAdParams loadAdParams = new XmLoadAdParams(adSlotId);

        loadAdParams.setGroupAd(true);
        sdkManager.loadNativeAd(context, loadAdParams, new NativeAdLoadListenerAdapter<NativeAdAdapter>() {
            @Override
            public final void onLoadResult(AdResponse adResponse) {
                // The counter advances before grouping, so the first prepareLoad response is
                // grouped with 2.
                if (prepareLoad) {
                    loadCount++;
                }
                List<AggregatedFeedAd> adList = null;
                // Only the first slot is used. With no slots, no report is sent and the callback
                // receives null.
                if (manager != null && !AdCommonUtils.isCollectionEmpty(adResponse.slotAds)) {
                    AdSlot2 adSlot2 = adResponse.slotAds.get(0);
                    List<FeedAd> adModelList = adSlot2.ads;
                    adList = manager.buildFeedAdGroups(adModelList, loadCount, prepareLoad);
                    List<FeedAd> recordToShowAdList = new ArrayList<>();
                    // of the ads with show style 20 only the first one is reported
                    boolean isSpecialFound = false;
                    // Every ad is marked loaded. Of the ads with show style 20, only the first is
                    // reported; for example, styles 20, 5, 20 report the first two ads.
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
                List<IFeedAd> iFeedAdList = null;
                // An empty group list becomes null. Otherwise the groups are copied into a new
                // list typed as IFeedAd.
                if (!AdCommonUtils.isCollectionEmpty(adList)) {
                    iFeedAdList = new ArrayList<>(adList);
                }
                adLoadCallBack.onAdLoad(iFeedAdList);
            }

            @Override
            public final void onLoadError(int code, String message) {
                adLoadCallBack.onLoadError(code, message);
            }
        });
    }

    @Override
    public final boolean onAdSetDataToView(IFeedAd adGroup) {
        // Returns the helper's result unchanged. ExpressFeedAd treats the same true result as a
        // reason not to render.
        return RecommendFeedAdHelper.tryShowAd(adGroup, getShowedCallBack());
    }

    private IFeedAdShowedCallBack getShowedCallBack() {
        return manager.showCallback;
    }

    @Override
    public final void onListScroll(boolean toBottom) {
        // Forwards the flag unchanged to the helper's resumePending, as the express provider does.
        manager.resumePending(toBottom);
    }
}
