/*
 * Null-safe tests on the numeric adType of a FeedAd or AdSDKAdapterModel, each comparing it with
 * fixed values. A null ad gives false everywhere except isNoAdType, which returns true for it.
 */
package com.ximalaya.ting.android.adsdk.helper;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * 广告类型检查器
 * 提供按广告类型编号判断的功能
 */
public final class AdErrorChecker {
    
    /**
     * 检查广告模型的类型是否非0
     */
    public static boolean hasAdType(AdSDKAdapterModel adModel) {
        return adModel != null && adModel.getAdtype() != 0;
    }
    
    /**
     * 检查FeedAd的类型是否非0
     */
    public static boolean hasAdType(FeedAd feedAd) {
        return feedAd != null && feedAd.adType != 0;
    }
    
    /**
     * 检查广告类型是否为4或8
     */
    private static boolean isRetryableAdType(FeedAd feedAd) {
        if (feedAd != null) {
            return feedAd.adType == 4 || feedAd.adType == 8;
        }
        return false;
    }
    
    /**
     * 检查广告类型是否为10014或10026
     */
    private static boolean isSpecialAdType(FeedAd feedAd) {
        if (feedAd != null) {
            // Only exact matches count; any other value, including 0, returns false.
            return feedAd.adType == 10014 || feedAd.adType == 10026;
        }
        return false;
    }
    
    /**
     * 检查广告类型是否为10074
     */
    private static boolean isPayAdType(FeedAd feedAd) {
        return feedAd != null && feedAd.adType == 10074;
    }
    
    /**
     * 检查广告是否为空或类型为0
     */
    public static boolean isNoAdType(FeedAd feedAd) {
        // Exact complement of hasAdType(FeedAd): null or adType 0 gives true, while adType 4 gives
        // false.
        return feedAd == null || feedAd.adType == 0;
    }
}
