/*
 * Parses an ad request response into response-level metadata and a list of AdSlot2 slots, and
 * serializes it back. fromJSON first reads the top-level fields, then builds the slots through
 * AdCommonUtils.jsonToAdObjects. It then walks every FeedAd in every slot and copies the response
 * ID, client IP and show-report extra, plus each slot's position ID, slot ID and slot report
 * extra, onto the ad itself, so each FeedAd holds these values directly.
 */
package com.ximalaya.ting.android.adsdk.model;

import androidx.annotation.CallSuper;

import java.util.List;

import org.json.JSONObject;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

/**
 * description 广告返回体响应
 */
public final class AdResponse implements JsonSerializable {
    /**
     * 相应ID
     */
    public long responseId;

    /**
     * 客户端IP地址
     */
    private String clientIp;

    /**
     * 曝光上报-扩展数据
     */
    private String userShowReportExt;

    /**
     * 返回码
     */
    private int retCode;

    /**
     * 点击上报标记
     */
    public boolean clickReport;

    /**
     * 广告位列表
     */
    public List<AdSlot2> slotAds;

    private long getResponseId() {
        return responseId;
    }

    private String getClientIp() {
        return clientIp;
    }

    private String getUserShowReportExt() {
        return userShowReportExt;
    }

    private boolean getClickReport() {
        return clickReport;
    }

    private int getRetCode() {
        return retCode;
    }

    private List<AdSlot2> getSlotAds() {
        return slotAds;
    }

    @CallSuper
    @Override
    public final void fromJSON(JSONObject json) throws Exception {
        this.responseId = json.optLong("responseId");
        this.clientIp = AdCommonUtils.optJsonString(json, "clientIp");
        this.userShowReportExt = AdCommonUtils.optJsonString(json, "userShowReportExt");
        // Field names differ from the JSON keys here ("ret", "clickReportFlag"); toJSON uses the
        // same keys, so a round trip keeps the values.
        this.retCode = json.optInt("ret");
        this.clickReport = json.optBoolean("clickReportFlag");
        // The splash flag is not stored on the response; it defaults to false when absent and is
        // only passed to jsonToAdObjects for building the slots.
        boolean isSplashAd = json.optBoolean("isSplashAd");
        this.slotAds = AdCommonUtils.jsonToAdObjects(json.optJSONArray("slotAds"), AdSlot2.class, isSplashAd);

        // 对每个广告位的嵌套数据进行遍历修正
        if (!AdCommonUtils.isCollectionEmpty(this.slotAds)) {
            // This copy has to run after slotAds is built and after clientIp and userShowReportExt
            // are read above. It overwrites whatever those FeedAd fields held after their own
            // parsing, and slots whose ads list is null or empty are skipped.
            for (AdSlot2 adSlot2 : slotAds) {
                List<FeedAd> ads = adSlot2.ads;
                if (!AdCommonUtils.isCollectionEmpty(ads)) {
                    for (FeedAd feedAd : ads) {
                        // Example: a response with responseId 42 and two slots of three ads each
                        // ends with all six FeedAds carrying responseId 42, while each ad keeps
                        // the positionId and slotId of its own slot.
                        feedAd.responseId = responseId;
                        feedAd.clientIp = clientIp;
                        feedAd.userShowReportExt = userShowReportExt;
                        feedAd.positionId = adSlot2.positionId;
                        feedAd.slotId = adSlot2.slotId;
                        feedAd.slotShowReportExt = adSlot2.slotShowReportExt;
                    }
                }
            }
        }
    }

    @CallSuper
    @Override
    public final JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("responseId", responseId);
        json.put("clientIp", clientIp);
        json.put("clickReportFlag", clickReport);
        json.put("userShowReportExt", userShowReportExt);
        json.put("ret", retCode);
        json.put("slotAds", AdCommonUtils.toJsonArray(slotAds));
        return json;
    }

    private void setResponseId(long responseId) {
        this.responseId = responseId;
    }

    private void setUserShowReportExt(String userShowReportExt) {
        this.userShowReportExt = userShowReportExt;
    }

    private void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    private void setClickReport(boolean clickReport) {
        this.clickReport = clickReport;
    }

    private void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    private void setSlotAds(List<AdSlot2> slotAds) {
        this.slotAds = slotAds;
    }
}
