// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api;

public class TTAdConfig {
    private String appId;
    private String appName;
    private String publisherDid;
    private boolean debugLog;
    private TTPrivacyConfig privacyConfig;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        /**
         * From openAdnTest through needPangleClearTaskReset, each setter here drops its argument,
         * while the GroMore builder keeps each setting in the config it builds.
         */
        public Builder openAdnTest(boolean open) {
            return this;
        }

        public Builder isPanglePaid(boolean paid) {
            return this;
        }

        public Builder setPublisherDid(String did) {
            config.publisherDid = did;
            return this;
        }

        public Builder openDebugLog(boolean open) {
            config.debugLog = open;
            return this;
        }

        public Builder usePangleTextureView(boolean use) {
            return this;
        }

        public Builder setPangleTitleBarTheme(int theme) {
            return this;
        }

        public Builder allowPangleShowNotify(boolean allow) {
            return this;
        }

        public Builder allowPangleShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder setPangleDirectDownloadNetworkType(int... types) {
            return this;
        }

        public Builder needPangleClearTaskReset(String... names) {
            return this;
        }

        public Builder setPrivacyConfig(TTPrivacyConfig privacyConfig) {
            config.privacyConfig = privacyConfig;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
