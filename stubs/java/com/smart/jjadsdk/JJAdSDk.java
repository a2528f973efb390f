// Stand-in for the JJ ad SDK (com.smart.jjadsdk): no ad server is reached; see stubs.ads.StandInAd.
package com.smart.jjadsdk;

import android.text.TextUtils;

/** The SDK: initialized with an app id; ads of an SDK not initialized fail to load. */
public class JJAdSDk {
    private static volatile JJADConfig config;
    private static final JJAdNative AD_NATIVE = new JJAdNative();

    public static void init(JJADConfig jjAdConfig) {
        if (jjAdConfig != null && !TextUtils.isEmpty(jjAdConfig.getAppId())) {
            config = jjAdConfig;
        }
    }

    static boolean isInited() {
        return config != null;
    }

    public static JJAdNative getJJAdNative() {
        return AD_NATIVE;
    }
}
