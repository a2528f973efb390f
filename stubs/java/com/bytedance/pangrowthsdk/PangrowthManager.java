/* Stand-in for the closed pangrowth/luckycat SDK: the SDK's configuration holder; the app sets no config, so it holds none. */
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
}
