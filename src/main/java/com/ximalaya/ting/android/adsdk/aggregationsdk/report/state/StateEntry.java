/*
 * One recorded ad state: how long after the request start it occurred, its status and back status,
 * and the ad details that StateRecordFacade.toJson writes out.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report.state;

import com.ximalaya.ting.android.adsdk.aggregationsdk.AdErrorClassifier;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class StateEntry {
    long useTime;
    int status;
    int backStatus;
    FeedAd ad;
    int adId;
    String dspPositionId;
    int sdkType;

    public StateEntry(long useTime, int status, FeedAd ad) {
        this.useTime = useTime;
        this.status = status;
        this.ad = ad;
        // Ad id, DSP position id and SDK type are copied at construction, so later changes to the
        // ad are not reflected. A null ad leaves them 0 and null, and backStatus stays 0 until a
        // caller sets it.
        if (ad != null) {
            sdkType = AdErrorClassifier.classifyError(ad);
            adId = ad.getAdid();
            dspPositionId = ad.dspPositionId;
        }
    }

    private int getSdkType() {
        return sdkType;
    }

    private int getAdId() {
        return adId;
    }

    private String getDspPositionId() {
        return dspPositionId;
    }

    private long getUseTime() {
        return useTime;
    }

    private int getStatus() {
        return status;
    }

    private int getBackStatus() {
        return backStatus;
    }

    private FeedAd getAd() {
        return ad;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    private void setBackStatus(int backStatus) {
        this.backStatus = backStatus;
    }
}
