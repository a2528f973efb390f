/*
 * Classifies a FeedAd by its adUserType text, ignoring case; a null ad or a null type matches
 * nothing.
 */
package com.ximalaya.ting.android.adsdk.helper;

import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * 广告类型工具类
 * 提供广告类型判断功能
 */
public final class AdTypeUtils {

    /**
     * 检查广告主类型是否为 OPERATION、MARKET、OTHER 或 PAY（忽略大小写）
     */
    public static boolean isOperationType(FeedAd feedAd) {
        if (feedAd == null) {
            return false;
        }
        String adUserType = feedAd.adUserType;
        if (adUserType == null) {
            return false;
        }
        // After uppercasing, "pay" or "Market" match just as "PAY" and "MARKET" do.
        adUserType = adUserType.toUpperCase();
        return "OPERATION".equals(adUserType)
                || "MARKET".equals(adUserType)
                || "OTHER".equals(adUserType)
                || "PAY".equals(adUserType);
    }

    /**
     * Same null handling, compared against "RTB" with equalsIgnoreCase.
     */
    private static boolean isRtbAd(FeedAd ad) {
        if (ad == null) {
            return false;
        }
        return "RTB".equalsIgnoreCase(ad.adUserType);
    }
}
