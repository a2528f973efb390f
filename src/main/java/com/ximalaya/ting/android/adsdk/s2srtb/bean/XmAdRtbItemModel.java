/*
 * Plain data holder for one RTB entry, a DSP position id plus an ad type, read from JSON and
 * written back to JSON under the same two keys.
 */
package com.ximalaya.ting.android.adsdk.s2srtb.bean;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;

import org.json.JSONObject;

@Keep
public class XmAdRtbItemModel implements JsonSerializable {

    public String dspPositionId;
    public int adType;

    @Override
    public void fromJSON(JSONObject object) throws Exception {
        // Missing keys don't throw: optString yields an empty string and optInt yields 0, so both
        // fields are always overwritten on parse.
        dspPositionId = object.optString("dspPositionId");
        adType = object.optInt("adType");
    }

    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject object = new JSONObject();
        object.put("dspPositionId", dspPositionId);
        object.put("adType", adType);
        return object;
    }

    @Override
    public String toString() {
        return "XmAdRtbItemModel{" +
                "dspPositionId='" + dspPositionId + '\'' +
                ", adType=" + adType +
                '}';
    }
}
