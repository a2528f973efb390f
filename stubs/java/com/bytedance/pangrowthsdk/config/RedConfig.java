/* Stand-in for the closed pangrowth/luckycat SDK: the red-packet configuration and its dialog callback. */
package com.bytedance.pangrowthsdk.config;

public class RedConfig {
    private final RedPacketConfig redPacketConfig;

    public RedConfig(RedPacketConfig redPacketConfig) {
        this.redPacketConfig = redPacketConfig;
    }

    public RedPacketConfig getRedPacketConfig() {
        return redPacketConfig;
    }

    public interface IRedDialogCallback {
        enum Reason { SHOWN_BEFORE, DONE_BEFORE, NO_ACTIVITY }

        void notShow(Reason reason);

        void onShow();

        void onCloseClick();

        void onOkClick();

        void onDismiss();
    }
}
