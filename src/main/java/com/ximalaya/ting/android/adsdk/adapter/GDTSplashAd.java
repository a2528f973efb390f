package com.ximalaya.ting.android.adsdk.adapter;

import com.ximalaya.ting.android.adsdk.adapter.base.BaseAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;

/**
 * A splash ad of the GDT SDK. Its adapter comes with that SDK's manager (SDKManagerRegistry type
 * 1); AdCacheManager keeps such ads in its splash cache.
 */
public abstract class GDTSplashAd<T> extends BaseAd<T> implements ISplashAd {
    public GDTSplashAd(T data) {
        super(data);
    }
}
