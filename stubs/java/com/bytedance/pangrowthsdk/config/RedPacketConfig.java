/* Stand-in for the closed pangrowth/luckycat SDK: whether the new-user red packet pops up by itself. */
package com.bytedance.pangrowthsdk.config;

public class RedPacketConfig {
    private final boolean autoShow;

    public RedPacketConfig(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public boolean autoShowRedPacket() {
        return autoShow;
    }
}
