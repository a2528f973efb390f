/* Stand-in for a type of the closed novel SDK that reader/core plugs into: the host app's description. */
package com.bytedance.novel.proguard;

import org.json.JSONException;
import org.json.JSONObject;

public class bd {
    private final Object[] fields;

    public bd(String appId, String appName, String appVersionName, int appVersionCode, String channel, String deviceId,
              boolean debug, boolean personalRecommend, String s1, String s2, String s3, String s4, String s5,
              String s6, String s7, String sdkVersion, String s9, String s10, int n) {
        fields = new Object[]{appId, appName, appVersionName, appVersionCode, channel, deviceId, debug,
                personalRecommend, s1, s2, s3, s4, s5, s6, s7, sdkVersion, s9, s10, n};
    }

    /** The fields as JSON, keyed by their order. */
    public org.json.JSONObject getInfo() {
        JSONObject info = new JSONObject();
        try {
            for (int i = 0; i < fields.length; i++) info.put("f" + i, fields[i]);
        } catch (JSONException ignored) {
        }
        return info;
    }
}
