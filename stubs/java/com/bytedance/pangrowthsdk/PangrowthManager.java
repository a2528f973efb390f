/* Stand-in for the closed pangrowth/luckycat SDK: the SDK's configuration holder; no config is set unless a host sets one. */
package com.bytedance.pangrowthsdk;

import com.bytedance.pangrowthsdk.config.PangrowthConfig;

public class PangrowthManager {
    private static final PangrowthManager INSTANCE = new PangrowthManager();
    private PangrowthConfig pangrowthConfig;

    public static PangrowthManager getInstance() {
        return INSTANCE;
    }

    public PangrowthConfig getPangrowthConfig() {
        return pangrowthConfig;
    }

    public void setPangrowthConfig(PangrowthConfig config) {
        this.pangrowthConfig = config;
    }
}
