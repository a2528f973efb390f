/*
 * Stand-in for the reward-video ad SDK (an ad service isn't rebuilt): the app's ids.
 */
package com.xmlywind.windad;

public class WindAdOptions {
    private final String appId;
    private final String appKey;

    public WindAdOptions(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
