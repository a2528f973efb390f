// Stand-in for the JD ad SDK (com.jd.ad.sdk): no ad network; see stubs.ads.StandInAd.
package com.jd.ad.sdk;

public class JadYunSdkConfig {
    private final String appId;
    /**
     * enableLog is stored but never read, so this stub logs nothing whichever value is set.
     */
    private final boolean enableLog;

    private JadYunSdkConfig(String appId, boolean enableLog) {
        this.appId = appId;
        this.enableLog = enableLog;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private boolean enableLog;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }

        public JadYunSdkConfig build() {
            return new JadYunSdkConfig(appId, enableLog);
        }
    }
}
