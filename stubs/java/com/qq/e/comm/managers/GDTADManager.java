// Stand-in for the GDT (com.qq.e) ad SDK: no ad network; see stubs.ads.StandInAd.
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();
    private volatile String appId;

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /** Initialized once an app id was given. */
    public boolean isInitialized() {
        return !TextUtils.isEmpty(appId);
    }

    public synchronized boolean initWith(Context context, String appId) {
        if (context != null && !TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
        return isInitialized();
    }
}
