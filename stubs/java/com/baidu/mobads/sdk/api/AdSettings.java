// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): no ad network; see stubs.ads.StandInAd.
package com.baidu.mobads.sdk.api;

public class AdSettings {
    /** The SDK version this stand-in stands for. */
    public static String getSDKVersion() {
        return "3.61";
    }
}
