/* Stand-in for the closed pangrowth/luckycat SDK: the SDK configuration (only its red-packet part). */
package com.bytedance.pangrowthsdk.config;

public class PangrowthConfig {
    private final RedConfig redConfig;

    public PangrowthConfig(RedConfig redConfig) {
        this.redConfig = redConfig;
    }

    public RedConfig getRedConfig() {
        return redConfig;
    }
}
