// Stand-in for the JJ ad SDK (com.smart.jjadsdk): no ad server is reached; see stubs.ads.StandInAd.
package com.smart.jjadsdk;

public class JJADConfig {
    private final String appId;
    private final boolean showWhenLocked;

    private JJADConfig(String appId, boolean showWhenLocked) {
        this.appId = appId;
        this.showWhenLocked = showWhenLocked;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private boolean showWhenLocked;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setShowWhenLocked(boolean show) {
            this.showWhenLocked = show;
            return this;
        }

        public JJADConfig build() {
            return new JJADConfig(appId, showWhenLocked);
        }
    }
}
