// Stand-in for the JD ad SDK (com.jd.ad.sdk): no ad network; see stubs.ads.StandInAd.
package com.jd.ad.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.jd.ad.sdk.model.error.JadError;

/** The SDK: initialized with an app id; ads of an SDK not initialized fail to load. */
public class JadYunSdk {
    public static final int ERROR_NOT_INIT = 100001;
    public static final int ERROR_NO_PLACEMENT = 100002;

    /** The SDK version this stand-in stands for. */
    private static final String SDK_VERSION = "1.3.0";
    private static volatile String appId;

    public static void init(Application application, JadYunSdkConfig config) {
        if (application != null && config != null && !TextUtils.isEmpty(config.getAppId())) {
            appId = config.getAppId();
        }
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /** Null when an ad of this placement may load, else the error its load fails with. */
    public static JadError checkLoad(String placementId) {
        if (appId == null) {
            return new JadError(ERROR_NOT_INIT, "sdk not initialized");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new JadError(ERROR_NO_PLACEMENT, "placement id is empty");
        }
        return null;
    }
}
