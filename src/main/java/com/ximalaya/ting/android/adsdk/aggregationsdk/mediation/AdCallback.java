package com.ximalaya.ting.android.adsdk.aggregationsdk.mediation;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.external.IBaseAd;

/**
 * 广告回调
 *
 */
public interface AdCallback {

    /**
     * 广告就绪
     * @param ad IBaseAd
     */
    void onAdReady(@Nullable IBaseAd ad);
}
