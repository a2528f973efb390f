// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import stubs.ads.StandInAd;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean initialized;

    /** Succeeds when an app id is given; the answer comes on the main thread. */
    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        final boolean ok = context != null && config != null && !TextUtils.isEmpty(config.getAppId());
        if (ok) {
            initialized = true;
        }
        if (callback != null) {
            StandInAd.post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        callback.success();
                    } else {
                        callback.fail(4000, "app id is empty");
                    }
                }
            });
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static boolean isInitialized() {
        return initialized;
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
