// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import stubs.ads.StandInAd;

/**
 * The mediation SDK: initialize with an app id, after which the mediation config counts as loaded
 * (on the main thread, telling the registered callbacks). Loads before that fail.
 */
public class TTMediationAdSdk {
    private static volatile boolean initialized;
    private static volatile boolean configLoaded;
    private static final List<TTSettingConfigCallback> CALLBACKS = new ArrayList<>();

    /**
     * Unlike the real SDK, no config is fetched; it counts as loaded once the posted task runs.
     */
    public static void initialize(Context context, TTAdConfig config) {
        if (context == null || config == null || TextUtils.isEmpty(config.getAppId()) || initialized) {
            return;
        }
        initialized = true;
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                List<TTSettingConfigCallback> toTell;
                synchronized (CALLBACKS) {
                    configLoaded = true;
                    toTell = new ArrayList<>(CALLBACKS);
                }
                for (TTSettingConfigCallback c : toTell) {
                    c.configLoad();
                }
            }
        });
    }

    public static boolean configLoadSuccess() {
        return configLoaded;
    }

    public static void registerConfigCallback(TTSettingConfigCallback callback) {
        if (callback != null) {
            synchronized (CALLBACKS) {
                if (!CALLBACKS.contains(callback)) {
                    CALLBACKS.add(callback);
                }
            }
        }
    }

    public static void unregisterConfigCallback(TTSettingConfigCallback callback) {
        synchronized (CALLBACKS) {
            CALLBACKS.remove(callback);
        }
    }

    /** Null when a load may go ahead, else the error it fails with. */
    public static AdError checkReady(String adUnitId) {
        if (!initialized) {
            return new AdError(AdError.ERROR_CODE_NOT_INIT, "sdk not initialized");
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return new AdError(AdError.ERROR_CODE_NO_AD, "ad unit id is empty");
        }
        return null;
    }
}
