/*
 * Receives the outcome of a native ad load as a list that may be null.
 */
package com.ximalaya.ting.android.adsdk.external;

import androidx.annotation.Nullable;

import java.util.List;

public interface INativeAdLoadListener<T extends INativeAd> extends IBaseLoadListener {
    /**
     * 广告信息数据回调
     */
    void onNativeAdLoad(@Nullable List<T> dataList);
}
