/*
 * Request settings for native and feed loads. It names the slot id, how many ads to ask for and
 * optional extra request parameters. It also carries the real-bid flag with its slotAdm string, a
 * group flag and whether showing should be recorded. Setters store values unchecked, so any
 * validation falls to whoever reads them.
 */
package com.ximalaya.ting.android.adsdk.external;

import java.util.Map;

public class XmLoadAdParams {

    /**
     * 广告位id
     */
    private String slotId;
    /**
     * Defaults to one ad per request. No range check is made, so 0 or a negative count passes
     * through unchanged.
     */
    private int requestCount = 1;
    /**
     * Null until setRequestParams is called.
     */
    private Map<String, String> requestParams;
    private boolean slotRealBid;
    private String slotAdm;
    private boolean groupAd;

    public void setGroupAd(boolean groupAd) {
        this.groupAd = groupAd;
    }

    public boolean isGroupAd() {
        return groupAd;
    }

    /**
     * Defaults to true, and neither constructor changes it.
     */
    private boolean needToRecordShowOb = true;

    public XmLoadAdParams(String slotId) {
        this.slotId = slotId;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public String getSlotAdm() {
        return slotAdm;
    }

    public String getSlotId() {
        return slotId;
    }

    public boolean isNeedToRecordShowOb() {
        return needToRecordShowOb;
    }

    public boolean isSlotRealBid() {
        return slotRealBid;
    }

    public void setNeedToRecordShowOb(boolean needToRecordShowOb) {
        this.needToRecordShowOb = needToRecordShowOb;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public void setSlotAdm(String slotAdm) {
        this.slotAdm = slotAdm;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setSlotRealBid(boolean slotRealBid) {
        this.slotRealBid = slotRealBid;
    }

    /**
     * Sets the real-bid fields directly. requestCount stays 1 and needToRecordShowOb stays true.
     */
    public XmLoadAdParams(String slotId, boolean slotRealBid, String slotAdm) {
        this.slotId = slotId;
        this.slotRealBid = slotRealBid;
        this.slotAdm = slotAdm;
    }

    @Override
    public String toString() {
        // The output is labelled XmSplashAdParams and shows only slotId, slotRealBid and slotAdm.
        // It leaves out requestCount, requestParams, groupAd and needToRecordShowOb.
        return "XmSplashAdParams{" +
                "slotId='" + slotId + '\'' +
                ", slotRealBid=" + slotRealBid +
                ", slotAdm='" + slotAdm + '\'' +
                '}';
    }
}
