/*
 * Sorts a FeedAd into an error category by its adType alone, using three private checks tried in
 * order. Each check fails on a null feedAd, so a null input falls through to category 3. The three
 * adType sets do not overlap, so the order of the checks does not change the result. For example,
 * adType 8 matches the first check and returns 1.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk;

import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class AdErrorClassifier {

    /**
     * 错误分类
     *
     * @param feedAd feedAd
     * @return int 分类
     */
    public static int classifyError(FeedAd feedAd) {
        // 分类情况如下:
        // adType为4或8: 返回1
        // adType为10014或10026: 返回2
        // adType为10074: 返回4
        // 其他: 返回3

        if (isGdtSelfRending(feedAd)) {
            return 1;
        } else if (isGdtUnifiedFullVideoAd(feedAd)) {
            return 2;
        } else if (isCsjFullAd(feedAd)) {
            return 4;
        }

        // 其他广告
        return 3;
    }

    /**
     * adType是否为4或8
     */
    private static boolean isGdtSelfRending(FeedAd feedAd) {
        return feedAd != null
                && (feedAd.adType == 4
                || feedAd.adType == 8);
    }

    /**
     * adType是否为10014或10026
     */
    private static boolean isGdtUnifiedFullVideoAd(FeedAd feedAd) {
        return feedAd != null
                && (feedAd.adType == 10014
                || feedAd.adType == 10026);
    }

    /**
     * adType是否为10074
     */
    private static boolean isCsjFullAd(FeedAd feedAd) {
        return feedAd != null && feedAd.adType == 10074;
    }
}
