/*
 * Holds start-up settings handed to IProvider.init: the app id, a debug flag, an optional self
 * config, a custom controller and wxAppId. Instances are built through Builder, which copies its
 * fields into a new SDKConfig. After build, rStyle is the only per-instance value that can still
 * change, through its setter. environmentId is a separate static selector shared by the whole
 * process.
 */
package com.ximalaya.ting.android.adsdk.external;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IXmSelfConfig;

public class SDKConfig {

    public static final int ENVIRONMENT_ON_LINE = 1; // 线上环境
    public static final int	ENVIRONMENT_TEST = 4; // 测试环境
    public static final int	ENVIRONMENT_UAT = 6; // 预发环境

    /**
     * Static and mutable, so one value applies to every SDKConfig in the process, and Builder
     * never touches it. It defaults to the online value 1, while 4 and 6 select the test and
     * pre-release environments.
     */
    public static  int environmentId = ENVIRONMENT_ON_LINE;

    private String appId;

    private boolean debug;

    private IXmSelfConfig xmSelfConfig;

    private IXmAdSDKCustomController customController;

    private String wxAppId;
    /**
     * Builder has no field for rStyle, so it stays null until setRStyle is called.
     */
    private String rStyle;

    /**
     * Delegates to the self config and returns null when none was given, so callers must check for
     * null.
     */
    public IImageSource getImageSource() {
        if (xmSelfConfig != null) {
            return xmSelfConfig.getImageSource();
        }
        return null;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public IXmAdSDKCustomController getCustomController() {
        return customController;
    }

    @Nullable
    public IXmSelfConfig getXmSelfConfig() {
        return xmSelfConfig;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getRStyle() {
        return rStyle;
    }

    public void setRStyle(String rStyle) {
        this.rStyle = rStyle;
    }

    /**
     * Only appId is required up front. debug defaults to false and every other setting defaults to
     * null.
     */
    public static final class Builder {

        private String appId;

        private boolean debug;

        private IXmSelfConfig xmSelfConfig;

        private IXmAdSDKCustomController customController;

        private String wxAppId;

        public Builder(String appId) {
            this.appId = appId;
        }

        /**
         * Each call returns a fresh SDKConfig holding the builder's current values. Changing the
         * builder later leaves configs that were already built unchanged.
         */
        public final SDKConfig build() {
            SDKConfig sdkConfig = new SDKConfig();
            sdkConfig.appId = this.appId;
            sdkConfig.debug = this.debug;
            sdkConfig.xmSelfConfig = this.xmSelfConfig;
            sdkConfig.wxAppId = this.wxAppId;
            sdkConfig.customController = this.customController;
            return sdkConfig;
        }

        public final Builder customController(IXmAdSDKCustomController customController) {
            this.customController = customController;
            return this;
        }

        public final Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public final Builder wxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public final Builder xmSelfConfig(IXmSelfConfig xmSelfConfig) {
            this.xmSelfConfig = xmSelfConfig;
            return this;
        }
    }
}
