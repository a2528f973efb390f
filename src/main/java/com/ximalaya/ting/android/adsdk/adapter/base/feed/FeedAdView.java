/*
 * Contract for a feed ad view: it renders an ad into a host container, refreshes its status from a
 * native ad, and exposes its ad container, the views that take clicks, and layout params built for
 * a given size.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.List;

public interface FeedAdView {


    XmNativeAdContainer getAdContainer();

    /**
     * Receives the host ViewGroup, the interaction listener, the ad object, the FeedAd model and
     * the AdItem that supplies content.
     */
    void renderAd(ViewGroup container, IExpressFeedAd.IExpressAdInteractionListener listener, IFeedAd ad, FeedAd cpmAd, AdItem adItem);

    void bindNativeAd(INativeAd nativeAd);

    List<View> getClickableViews();

    FrameLayout.LayoutParams createLayoutParams(int width, int height);

}
