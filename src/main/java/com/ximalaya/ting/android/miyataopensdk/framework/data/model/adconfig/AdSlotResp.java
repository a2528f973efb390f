/*
 * Holds an app id and a map from string keys to long slot ids, both returned as stored and
 * unfiltered.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

import java.util.Map;

public class AdSlotResp {
    private int appId;
    private Map<String, Long> slotIdsMap;

    public int getAppId() {
        return appId;
    }

    public Map<String, Long> getSlotIdsMap() {
        return slotIdsMap;
    }
}
