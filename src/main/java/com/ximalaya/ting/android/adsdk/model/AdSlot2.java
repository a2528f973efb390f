/*
 * Represents one slot in an ad response: its position type, slot ID, slot-level report extra,
 * position name, and the FeedAd list parsed from its "ads" array. fromJSON turns each array
 * element into a new FeedAd, sometimes keeping the element's raw text, then passes the slot's
 * position name down to ads that lack one. AdResponse, in the same package, reads slotId and
 * slotShowReportExt directly to copy them onto each ad.
 */
package com.ximalaya.ting.android.adsdk.model;

import android.text.TextUtils;

import androidx.annotation.CallSuper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

/**
 * description 广告位模型
 */

public class AdSlot2 implements JsonSerializable {
    /**
     * 广告位类型
     */
    public int positionId;

    /**
     * 广告位ID
     */
    String slotId;

    /**
     * 广告位曝光上报的-扩展数据
     */
    String slotShowReportExt;

    /**
     * 广告位名称
     */
    public String positionName;

    /**
     * 对应广告位下的所有广告
     */
    public List<FeedAd> ads;
    
    private int getPositionId() {
        return positionId;
    }
    
    private String getSlotId() {
        return slotId;
    }
    
    private String getSlotShowReportExt() {
        return slotShowReportExt;
    }
    
    private String getPositionName() {
        return positionName;
    }
    
    private List<FeedAd> getAds() {
        return ads;
    }

    @CallSuper
    @Override
    public void fromJSON(JSONObject json) throws Exception {
        this.positionId =  json.optInt("positionId");
        this.slotId = AdCommonUtils.optJsonString(json, "slotId");
        this.slotShowReportExt = AdCommonUtils.optJsonString(json, "slotShowReportExt");

        JSONArray array = json.optJSONArray("ads");
        // When "ads" is missing or is not an array, ads is left unassigned, so on a fresh object
        // it stays null; an empty array instead yields an empty list.
        if (array != null) {
            List<FeedAd> feedAdList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                FeedAd feedAd = new FeedAd();
                // Only the presence of the "isSplashAd" key on this slot object is checked, not
                // its value. The raw element text is kept only when the SDK context also passes
                // AdCommonUtils.isMainAppPackage, and it is set before fromJSON runs on the same
                // element.
                if (json.has("isSplashAd") && AdCommonUtils.isMainAppPackage(XmAdSdk.getInstance().context)) {
                    feedAd.rawJson = array.optString(i);
                }
                // optJSONObject returns null for an element that is not a JSON object, and that
                // null is passed to FeedAd.fromJSON as is.
                feedAd.fromJSON(array.optJSONObject(i));
                feedAdList.add(feedAd);
            }
            this.ads = feedAdList;
        }

        // The slot name is read before the loop below, which depends on it. Any ad whose own
        // positionName is null or empty receives the slot's name; for example, a slot named X
        // gives X to each unnamed ad and leaves ads that already have a name untouched.
        this.positionName = AdCommonUtils.optJsonString(json, "positionName");

        // 广告未带广告位名称时使用当前广告位的名称
        if (!AdCommonUtils.isCollectionEmpty(this.ads)) {
            for (FeedAd feedAd : this.ads) {
                if (TextUtils.isEmpty(feedAd.positionName))
                    feedAd.positionName = positionName;
            }
        }
    }

    @CallSuper
    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("positionId", positionId);
        json.put("slotId", slotId);
        json.put("slotShowReportExt", slotShowReportExt);
        json.put("ads", AdCommonUtils.toJsonArray(ads));
        json.put("positionName", positionName);
        return json;
    }

    private void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    private void setSlotShowReportExt(String slotShowReportExt) {
        this.slotShowReportExt = slotShowReportExt;
    }

    private void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    private void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    private void setAds(List<FeedAd> ads) {
        this.ads = ads;
    }
}
