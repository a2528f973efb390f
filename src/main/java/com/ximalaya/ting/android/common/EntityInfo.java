package com.ximalaya.ting.android.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The extra info of a log upload: the base fields come from toMap(); a subclass's own fields are
 * added by CommonUtils.objectToJson under the keys of fieldKeyMap (or their own names).
 */
public class EntityInfo {
    /**
     * This is static, so one mapping serves every subclass. A field not listed keeps its own name.
     */
    public static final Map<String, String> fieldKeyMap = new HashMap<>();

    public String appId;
    public String deviceId;
    public String sessionId;

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("deviceId", deviceId);
        map.put("sessionId", sessionId);
        return map;
    }
}
