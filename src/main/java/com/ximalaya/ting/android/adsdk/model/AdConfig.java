/*
 * Holds a downloaded ad configuration: a return code, a version string, a list of ad position
 * entries and a free-form global config object, and converts it to and from JSON. fromJSON fills
 * every field from a JSONObject, building each slot entry as an AdPosition2 through AdCommonUtils,
 * and toJSON writes them back under the same keys.
 */
package com.ximalaya.ting.android.adsdk.model;

import androidx.annotation.CallSuper;

import java.util.List;

import org.json.JSONObject;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

/**
 * description 广告配置数据模型
 */
public final class AdConfig implements JsonSerializable {
    /**
     * 返回码
     */
    private int ret;

    /**
     * 代表此次下发的版本号
     */
    private String version;

    /**
     * 所有广告位配置
     */
    public List<AdPosition2> slots;

    /**
     * 全局配置
     */
    public JSONObject globalConfig;

    private int getRet() {
        return ret;
    }

    private String getVersion() {
        return version;
    }

    private List<AdPosition2> getSlots() {
        return slots;
    }

    private JSONObject getGlobalConfig() {
        return globalConfig;
    }

    @CallSuper
    @Override
    public final void fromJSON(JSONObject json) throws Exception {
        this.version = AdCommonUtils.optJsonString(json, "version");
        this.slots = AdCommonUtils.jsonToObjects(json.optJSONArray("slots"), AdPosition2.class);
        // optInt yields 0 when "ret" is absent or not numeric, so a missing code reads the same as
        // an explicit 0.
        this.ret = json.optInt("ret");
        // optJSONObject yields null when the key is missing or is not an object.
        this.globalConfig = json.optJSONObject("globalConfig");
    }

    @CallSuper
    @Override
    public final JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("version", version);
        json.put("slots", AdCommonUtils.toJsonArray(slots));
        json.put("ret", ret);
        // The global config is written only when present, so a config parsed without it serializes
        // without that key.
        if (globalConfig != null) {
            json.put("globalConfig", globalConfig);
        }
        return json;
    }

    private void setRet(int ret) {
        this.ret = ret;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    private void setSlots(List<AdPosition2> slots) {
        this.slots = slots;
    }

    private void setGlobalConfig(JSONObject globalConfig) {
        this.globalConfig = globalConfig;
    }
}
