/*
 * Wraps the list of RTB entries under the "rtbList" key and leaves it to AdCommonUtils to convert
 * the array to and from XmAdRtbItemModel objects.
 */
package com.ximalaya.ting.android.adsdk.s2srtb.bean;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import java.util.List;

import org.json.JSONObject;

@Keep
public class XmAdRtbModel implements JsonSerializable {

    public List<XmAdRtbItemModel> rtbList;

    @Override
    public void fromJSON(JSONObject object) throws Exception {
        // optJSONArray returns null when the key is absent or is not an array, so in that case the
        // value of rtbList depends on jsonToObjects.
        rtbList = AdCommonUtils.jsonToObjects(object.optJSONArray("rtbList"), XmAdRtbItemModel.class);
    }

    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject object = new JSONObject();
        object.put("rtbList", AdCommonUtils.toJsonArray(rtbList));
        return object;
    }

    @Override
    public String toString() {
        return "XmAdRtbModel{" +
                "rtbList=" + rtbList +
                '}';
    }
}
