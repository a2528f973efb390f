package com.smart.system.advertisement.util.display;

import android.content.Context;

import com.smart.system.advertisement.statistics.UploadStatisticsManager;

public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest for non-negative values: 10dp at density 2.75 is 27.5 +
        // 0.5, giving 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        // The same rounding in reverse: 28px at density 2.75 is about 10.18 + 0.5, giving 10dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** After a click on an ad: uploads the statistics if they are due. */
    public static void onAdClicked(Context context) {
        // Both hooks trigger the same check.
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
    }

    /** After an app from a clicked ad is downloaded or installed: uploads the statistics if due. */
    public static void notifyAdDownloaded(Context context) {
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
    }
}
