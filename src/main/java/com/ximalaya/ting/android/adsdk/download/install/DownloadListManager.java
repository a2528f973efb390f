package com.ximalaya.ting.android.adsdk.download.install;

import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.Map;

/**
 * Hands the install results that InstallRecordManager detects to their report callback.
 */
public final class DownloadListManager {

    /**
     * Reports the show and click of an ad whose app was installed; the SDK's init sets it.
     */
    public AdReportListener reportCallback;

    /**
     * Told of one install result: its report type, the ad if known, the source type and the
     * error details.
     */
    public interface ReportCallback {
        void onReport(int reportType, FeedAd ad, int sourceType, Map map);
    }

    /**
     * Holds the one instance, made when the Holder class is first loaded.
     */
    public static final class Holder {
        private static final DownloadListManager INSTANCE = new DownloadListManager();

        private Holder() {
        }

        public static DownloadListManager getInstance() {
            return INSTANCE;
        }
    }

    private DownloadListManager() {
    }

    /**
     * Passes the install of packageName, found with the given report type, to the callback. No ad
     * is looked up for it here, so the ad is null and the source type 0.
     */
    public void reportInstallResult(long adId, int reportType, long responseId, long checkTime, String installed,
                                    String packageName, ReportCallback callback) {
        // A null callback drops the result. Only reportType is passed on; adId, responseId,
        // checkTime, installed and packageName are not.
        if (callback != null) {
            callback.onReport(reportType, null, 0, null);
        }
    }
}
