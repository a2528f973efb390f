// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.params.NativeAdError;

/** The SDK: initialized with an app id; ads of an SDK not initialized fail to load. */
public class MobAdManager {
    public static final int ERROR_NOT_INIT = 10001;
    public static final int ERROR_NO_POS_ID = 10002;
    public static final int ERROR_NOT_READY = 10003;

    private static final MobAdManager INSTANCE = new MobAdManager();
    private volatile String appId;

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams params) {
        if (context != null && !TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
    }

    /** Null when an ad of this slot may load, else the error its load fails with. */
    public NativeAdError checkLoad(String posId) {
        if (appId == null) {
            return new NativeAdError(ERROR_NOT_INIT, "sdk not initialized");
        }
        if (TextUtils.isEmpty(posId)) {
            return new NativeAdError(ERROR_NO_POS_ID, "pos id is empty");
        }
        return null;
    }
}
