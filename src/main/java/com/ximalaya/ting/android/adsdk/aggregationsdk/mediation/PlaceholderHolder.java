package com.ximalaya.ting.android.adsdk.aggregationsdk.mediation;

/**
 * {@link AggregationAdapter} 的类型参数
 */
public final class PlaceholderHolder {

    /**
     * 共享实例
     */
    public static final PlaceholderHolder EMPTY = new PlaceholderHolder();
}
