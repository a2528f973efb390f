/*
 * Describes one ad position in the configuration's slot list: a numeric id, a name, a type code
 * and a bid configuration string, converted to and from JSON. AdConfig builds these from its
 * "slots" array, and toJSON writes the same four keys that fromJSON reads, so a parsed entry
 * round-trips.
 */
package com.ximalaya.ting.android.adsdk.model;

import androidx.annotation.CallSuper;

import org.json.JSONObject;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

/**
 * description 广告位
 */
public class AdPosition2 implements JsonSerializable {
    /**
     * 广告位id
     */
    public long id;

    /**
     * 广告位名称
     */
    private String positionName;

    /**
     * 广告位类型
     */
    private int positionId;

    /**
     * 竞价配置
     */
    public String bidSlotList;

    private long getId() {
        return id;
    }

    private String getPositionName() {
        return positionName;
    }

    private int getPositionId() {
        return positionId;
    }

    private String getBidSlotList() {
        return bidSlotList;
    }

    @CallSuper
    @Override
    public void fromJSON(JSONObject json) throws Exception {
        // Numeric fields use optLong and optInt, so absent keys become 0 rather than raising an
        // error.
        this.id = json.optLong("id");
        this.positionName = AdCommonUtils.optJsonString(json, "positionName");
        this.positionId = json.optInt("positionId");
        // Unlike positionName, which goes through AdCommonUtils, the bid list uses plain
        // optString, which returns an empty string when the key is absent.
        this.bidSlotList = json.optString("bidSlotList");
    }

    @CallSuper
    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("positionName", positionName);
        json.put("positionId", positionId);
        json.put("bidSlotList", bidSlotList);
        return json;
    }

    private void setId(int id) {
        this.id = id;
    }

    private void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    private void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    private void setBidSlotList(String bidSlotList) {
        this.bidSlotList = bidSlotList;
    }
}
