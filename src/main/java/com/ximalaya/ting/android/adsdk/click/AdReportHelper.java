/*
 * Decides whether an ad is virtual by its id and reports a feed ad's virtual show through the
 * singleton DpCallbackDispatcher. The ad's own recordedVirtual flag is the state that makes
 * reportOnce fire at most once per ad object; ReportState carries two flags copied from the ad
 * alongside that report.
 */
package com.ximalaya.ting.android.adsdk.click;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;

public final class AdReportHelper {
    /**
     * The range is 1 to 100 inclusive, so adid 100 is virtual while 0, negatives and 101 are not;
     * a null ad gives false.
     */
    public static boolean isVirtualAd(FeedAd ad) {
        return ad != null
                && (ad.getAdid() <= 100 && ad.getAdid() > 0);
    }

    /**
     * Applies the same 1 to 100 rule to adapter models.
     */
    private static boolean isVirtualAdModel(AdSDKAdapterModel ad) {
        return ad != null
                && (ad.getAdid() <= 100 && ad.getAdid() > 0);
    }

    /**
     * Its fields are public but its accessors are private, so outside code reads and writes the
     * fields directly while only AdReportHelper uses the setters.
     */
    public final static class ReportState {
        public ReportState() {
        }

        public boolean clickReported;
        public boolean showReported;

        private boolean getClickReported() {
            return this.clickReported;
        }

        private void setClickReported(boolean clickReported) {
            this.clickReported = clickReported;
        }

        private boolean getShowReported() {
            return this.showReported;
        }

        private void setShowReported(boolean showReported) {
            this.showReported = showReported;
        }
    }

    /**
     * A state is built only when the show time text equals "0"; null or any other text yields
     * null. When built, clickReported copies pausedRequestAd and showReported copies duringPlay.
     */
    private static ReportState buildReportState(FeedAd ad) {
        if (ad == null) {
            return null;
        } else {
            ReportState state = null;
            if ("0".equals(ad.getShowTimeText())) {
                state = new ReportState();
                state.setClickReported(ad.pausedRequestAd);
                state.setShowReported(ad.duringPlay);
                return state;
            } else {
                return state;
            }
        }
    }

    /**
     * The flag is set before notifying, so a second call with the same ad returns early whatever
     * report it passes; report may be null and is passed through unchanged.
     */
    public static void reportOnce(FeedAd ad, ReportState report) {
        if (ad == null) {
            return;
        } else if (ad.recordedVirtual) {
            return;
        } else {
            ad.recordedVirtual = true;
            DpCallbackDispatcher.SingletonHolder.getInstance().notifyVirtualShow(ad, report);
        }
    }
}
