/*
 * Abstract native ad load listener: subclasses must implement onLoadResult to get the whole
 * AdResponse, while the list callback onNativeAdLoad has an empty body and can be left alone.
 */
package com.ximalaya.ting.android.adsdk.adapter;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.model.AdResponse;

import java.util.List;

public abstract class NativeAdLoadListenerAdapter<T extends INativeAd> implements INativeAdLoadListener<T> {

    public abstract void onLoadResult(@Nullable AdResponse adModel);

    @Override
    public void onNativeAdLoad(@Nullable List<T> nativeAds) {

    }
}
