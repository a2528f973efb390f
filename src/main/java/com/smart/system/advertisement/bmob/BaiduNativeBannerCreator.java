/*
 * Creates feed views for BaiduExpressFeedAd by wrapping each NativeResponse in a
 * BMobNativeFeedView built from the request's config, position id and load listener, then
 * rendering it at the request's position.
 */
package com.smart.system.advertisement.bmob;

import android.content.Context;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.baidu.view.BMobNativeFeedView;

public class BaiduNativeBannerCreator extends BaiduExpressFeedAd {

    @Override
    public AdBaseView<NativeResponse> createAdView(Context context, AdRequest adRequest, NativeResponse adData) {
        return    new BMobNativeFeedView(context,adRequest.getAdConfigData(),adRequest.getPosId(),adRequest.getLoadListener()).render(adData,adRequest.getAdPosition());
    }
}
