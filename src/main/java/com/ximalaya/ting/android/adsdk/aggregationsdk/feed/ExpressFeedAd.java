/*
 * Adapts one AggregatedFeedAd to the express-ad interface. bindExpressAdToView checks its
 * preconditions, picks or reuses a FeedAdView per ad id from the FeedHolderCache, and renders into
 * the caller's ViewGroup. For slots with a native adapter, it also binds the container and click
 * views and forwards click and show events to the caller's listener. getOtherInfo builds a string
 * map of ad id, user type, show style and promotion fields. The cache comes from the provider and
 * is shared by every wrapper that provider creates.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.adapter.base.BaseAd;
import com.ximalaya.ting.android.adsdk.adapter.base.feed.AlbumFeedAdapter;
import com.ximalaya.ting.android.adsdk.adapter.base.feed.FeedHolderCache;
import com.ximalaya.ting.android.adsdk.adapter.base.feed.HorizontalPictureFeedView;
import com.ximalaya.ting.android.adsdk.adapter.base.feed.FeedAdView;
import com.ximalaya.ting.android.adsdk.adapter.base.feed.NativeFeedAdView;
import com.ximalaya.ting.android.adsdk.adapter.base.feed.VerticalPictureFeedView;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;
import com.ximalaya.ting.android.adsdk.external.feedad.IAlbumAdInfo;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAd;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExpressFeedAd implements IExpressFeedAd {
    private AggregatedFeedAd adItem;
    private RecommendFeedAdHelper adManager;
    FeedHolderCache adapterCache;

    public ExpressFeedAd(@NonNull AggregatedFeedAd adGroup, @NonNull RecommendFeedAdHelper adManager, @NonNull FeedHolderCache adapterCache) {
        this.adItem = adGroup;
        this.adManager = adManager;
        this.adapterCache = adapterCache;
    }

    @Override
    public final void bindExpressAdToView(@NonNull ViewGroup selfRender, @NonNull IExpressAdInteractionListener adInteractionListener) {
        // With no listener there is no way to report failure, so the method returns silently.
        if (adInteractionListener == null) {
            return;
        }
        if (selfRender == null || adItem == null) {
            adInteractionListener.onAdRenderFail();
            return;
        }
        if (adItem.isAdRealCloseByUser()) {
            adInteractionListener.onAdRenderFail();
            return;
        }
        // A true result from tryShowAd is reported to the caller as a render failure, and nothing
        // is drawn.
        if (RecommendFeedAdHelper.tryShowAd(adItem, adManager.showCallback)) {
            adInteractionListener.onAdRenderFail();
            return;
        }
        // The adapter's model is preferred. Group-only slots fall back to getAdModel, whose result
        // is cast to FeedAd.
        AdItem nativeAdAdapter = adItem.adapterAd;
        FeedAd ad;
        if (nativeAdAdapter != null) {
            ad = nativeAdAdapter.adModel;
        } else {
            ad = (FeedAd) adItem.getAdModel();
        }
        if (ad == null) {
            adInteractionListener.onAdRenderFail();
            return;
        }
        // views are cached per ad id and chosen by the ad's show style
        int adid = ad.getAdid();
        // A view built for an ad id is reused across bindings until the provider clears the cache
        // at its next load.
        FeedAdView cachedView = adapterCache.cache.get(adid);
        if (cachedView == null) {
            switch (ad.showStyle) {
                case 23803:
                    cachedView = new HorizontalPictureFeedView();
                    break;
                case 23804:
                    cachedView = new VerticalPictureFeedView();
                    break;
                case 23805:
                    cachedView = new AlbumFeedAdapter();
                    break;
                default:
                    cachedView = new NativeFeedAdView();
                    break;
            }
            adapterCache.cache.put(adid, cachedView);
        }
        final FeedAdView iFeedAdView = cachedView;
        if (iFeedAdView != null) {
            iFeedAdView.renderAd(selfRender, adInteractionListener, adItem, ad, nativeAdAdapter);
            // Slots without a native adapter stop after rendering, so they get no container
            // binding or event forwarding.
            if (nativeAdAdapter == null) {
                return;
            }
            XmNativeAdContainer xmNativeAdContainer = iFeedAdView.getAdContainer();
            List<View> clickViews = iFeedAdView.getClickableViews();
            // An unset icon size or padding (zero or negative) defaults to 40dp or 12dp. The value
            // is written back so later bindings of the same adapter reuse it.
            final int height = nativeAdAdapter.iconSize > 0 ? nativeAdAdapter.iconSize : AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 40.0F);
            nativeAdAdapter.iconSize = height;
            final int padding = nativeAdAdapter.iconPadding > 0 ? nativeAdAdapter.iconPadding : AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 12.0F);
            nativeAdAdapter.iconPadding = padding;

            nativeAdAdapter.bindAdToView(xmNativeAdContainer,
                    clickViews,
                    iFeedAdView.createLayoutParams(height, padding),
                    new INativeAd.IAdInteractionListener() {
                        @Override
                        public final void onAdClicked(@Nullable View view, INativeAd ad, boolean appDownloadAd) {
                            adInteractionListener.onAdClicked(view, ad, appDownloadAd);
                        }

                        @Override
                        public final void onAdShow(INativeAd ad) {
                            adInteractionListener.onAdShow(ad);
                        }

                        @Override
                        public final void onADStatusChanged(INativeAd ad) {
                            // Status changes rebind the cached view and do not reach the caller's
                            // listener.
                            iFeedAdView.bindNativeAd(ad);
                        }
                    });
        }
    }

    @Override
    public final Map<String, String> getOtherInfo() {
        // Returns an empty map for a null wrapper. Each other key is added only when its source
        // exists, except showStyle, which is always added and is "0" when no models are held.
        Map<String, String> others = new HashMap<>();
        if (adItem == null) {
            return others;
        }
        if (adItem.getAdModel() != null) {
            others.put("adId", adItem.getAdModel().getAdid() + "");
        }
        BaseAd adapterAd = adItem.adapterAd;
        if (adapterAd != null) {
            FeedAd ad = adapterAd.adModel;
            if (ad != null) {
                others.put("adUserType", ad.adUserType);
            }
        }
        others.put("showStyle", adItem.getShowstyle() + "");
        if (adItem.getAdModel() != null) {
            IAlbumAdInfo albumAdInfo = adItem.getAdModel().getAlbumAdInfo();
            if (albumAdInfo != null) {
                others.put("anchorPromoteId", albumAdInfo.getPromoteId());
                others.put("anchorPromoteType", albumAdInfo.getPromoteType());
            }
        }
        return others;
    }
}
