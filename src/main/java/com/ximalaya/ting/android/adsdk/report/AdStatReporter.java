package com.ximalaya.ting.android.adsdk.report;

import com.ximalaya.ting.android.adsdk.aggregationsdk.event.EventReporter;
import com.ximalaya.ting.android.adsdk.config.model.AdDisplayInfo;

import java.util.Collections;

/**
 * Reports the result of a landing page's offline resource download as a real-time ad event.
 */
public final class AdStatReporter {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance, and class initialisation makes
     * that thread-safe.
     */
    public static final class Holder {
        private static final AdStatReporter INSTANCE = new AdStatReporter();

        private Holder() {
        }

        public static AdStatReporter getInstance() {
            return INSTANCE;
        }
    }

    private AdStatReporter() {
    }

    /**
     * @param adId       the ad
     * @param resourceId the landing page's resource id
     * @param actionType 100 for success, else the mapped error
     * @param code       the download's own result code
     * @param onDemand   1 for a download on demand, 0 for a preload
     */
    public void report(int adId, long resourceId, int actionType, int code, int onDemand) {
        AdDisplayInfo info = new AdDisplayInfo();
        info.adItemId = String.valueOf(adId);
        info.logType = "landingPageRes";
        info.sourceId = String.valueOf(resourceId);
        // The three codes are joined with "_". For example, actionType 100, code 0 and a preload
        // give "100_0_0".
        info.type = actionType + "_" + code + "_" + onDemand;
        info.recordTime = System.currentTimeMillis();
        // Each call sends one event at once, with no batching.
        EventReporter.report(Collections.singletonList(info));
    }
}
