/*
 * Entry point for express feed ads. loadExpressFeedAd clears the view cache, starts a grouped
 * native load through the SDK adapter registered under key 3, and wraps each returned
 * AggregatedFeedAd in an ExpressFeedAd that shares this provider's helper and view cache.
 * insertExpressFeedAd fetches a stored group from the helper by index and wraps it, and
 * onListScroll forwards scroll state to the helper. pageIndex starts at 1 and is advanced by
 * ExpressAdLoadAdapter on prepareLoad requests.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.feed;

import android.content.Context;

import com.ximalaya.ting.android.adsdk.XmAdSdkAdapter;
import com.ximalaya.ting.android.adsdk.adapter.base.feed.FeedHolderCache;
import com.ximalaya.ting.android.adsdk.aggregationsdk.SDKManagerRegistry;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAdLoadCallBack;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAdProvider;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdHandler;

import java.util.ArrayList;
import java.util.List;

public final class ExpressFeedAdProvider implements IExpressFeedAdProvider {
    int pageIndex = 1;
    final RecommendFeedAdHelper manager = new RecommendFeedAdHelper();
    private FeedHolderCache adapterCache = new FeedHolderCache();

    public ExpressFeedAdProvider() {
    }

    @Override
    public final IExpressFeedAd insertExpressFeedAd(int index) {
        // Returns null when the helper has no group for the index. Each call builds a new wrapper
        // around the stored group.
        AggregatedFeedAd adGroup = manager.getFeedAdGroup(index);
        if (adGroup == null) {
            return null;
        }
        return new ExpressFeedAd(adGroup, manager, adapterCache);
    }

    @Override
    public final void loadExpressFeedAd(Context context, String adSlotId, boolean prepareLoad, IFeedAdHandler adHandler, IExpressFeedAdLoadCallBack adLoadCallBack) {
        if (adLoadCallBack == null) {
            return;
        }
        // Clearing first means views cached for the previous load's ad ids are not reused after a
        // new load starts.
        adapterCache.cache.clear();
        final IExpressFeedAdLoadCallBack finalLoadCallBack = adLoadCallBack;
        loadAd(context, adSlotId, prepareLoad, adHandler, new ExpressLoadCallback() {
            @Override
            public final void onAdLoad(List<AggregatedFeedAd> list) {
                // A null or empty group list is reported as null, never as an empty list.
                if (AdCommonUtils.isCollectionEmpty(list)) {
                    finalLoadCallBack.onAdLoad(null);
                    return;
                }
                List<IExpressFeedAd> iExpressFeedAdList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    AggregatedFeedAd nativeAd = list.get(i);
                    iExpressFeedAdList.add(new ExpressFeedAd(nativeAd, manager, adapterCache));
                }
                finalLoadCallBack.onAdLoad(new ArrayList<>(iExpressFeedAdList));
            }

            @Override
            public final void onLoadError(int code, String msg) {
                finalLoadCallBack.onLoadError(code, msg);
            }
        });
    }

    @Override
    public final void onListScroll(boolean scrollIdle) {
        manager.resumePending(scrollIdle);
    }

    interface ExpressLoadCallback {
        void onAdLoad(List<AggregatedFeedAd> list);

        void onLoadError(int code, String msg);
    }

    private void loadAd(Context context, String adSlotId, boolean prepareLoad, IFeedAdHandler adHandler, final ExpressLoadCallback expressLoadCallBack) {
        // The handler is stored on the shared helper, so each load replaces the one set by the
        // previous load.
        manager.adHandler = adHandler;
        // The manager registered under key 3 is assumed to be an XmAdSdkAdapter; any other type
        // fails the cast.
        XmAdSdkAdapter sdkManager = (XmAdSdkAdapter) SDKManagerRegistry.getManager(3);
        System.currentTimeMillis();
        XmLoadAdParams loadAdParams = new XmLoadAdParams(adSlotId);
        loadAdParams.setGroupAd(true);
        // prepareLoad becomes the adapter's loadMore flag, which decides whether pageIndex
        // advances.
        sdkManager.loadNativeAd(context, loadAdParams, new ExpressAdLoadAdapter(this, prepareLoad, context, expressLoadCallBack));
    }
}
