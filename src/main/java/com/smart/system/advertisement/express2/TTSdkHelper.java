/*
 * Starts the TTAdSdk library at most once, through static state shared by every caller. init is
 * synchronized, and doInit sets initStarted after the first attempt whether it succeeded or not,
 * so later calls do nothing and a failed start isn't retried. initialized records whether the
 * SDK's init call returned without throwing, while initSuccess is set later by the SDK's
 * asynchronous callback. getAdManager refuses to run until a start has been attempted.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.log.AdLog;

public class TTSdkHelper {
    private static final String TAG = "";

    /**
     * Written only from the InitCallback, so it stays false until the SDK itself reports a
     * successful start.
     */
    public static boolean initSuccess = false;
    /**
     * Guards doInit against repeated starts; it is set after the attempt, including when that
     * attempt threw.
     */
    private static boolean initStarted = false;
    /**
     * True as soon as TTAdSdk.init returns without throwing, without waiting for the callback; the
     * adapter treats this flag as the SDK being ready.
     */
    public static boolean initialized = false;

    /**
     * Synchronized so that two threads making the first call can't both pass the initStarted check
     * and start the SDK twice.
     */
    public synchronized static void init(Context context, String mTTAppId, String mTTAppName) {
        doInit(context, mTTAppId, mTTAppName);
    }

    private static void doInit(Context context, String mTTAppId, String mTTAppName) {
        if (initStarted) return;
        AdLog.debug(TAG, "init appId=" + mTTAppId);

        try {
            // An Activity is exchanged for its application context before it reaches the SDK;
            // other contexts are passed as given.
            if (context instanceof Activity){
                TTAdSdk.init(context.getApplicationContext(), buildConfig(mTTAppId, mTTAppName),  new TTAdSdk.InitCallback() {
                    @Override
                    public void fail(int code, String msg) {
                        initSuccess= false;
                    }

                    @Override
                    public void success() {
                        initSuccess= true;
                    }
                });
            }else {
                TTAdSdk.init(context, buildConfig(mTTAppId, mTTAppName), new TTAdSdk.InitCallback() {
                    @Override
                    public void fail(int code, String msg) {
                        initSuccess= false;
                    }

                    @Override
                    public void success() {
                        initSuccess= true;
                    }
                });
            }
            initialized = true;
        } catch (Exception | Error e) {
            initialized = false;
        }

        // Set even after a failure, so a failed start is final: initialized stays false and the
        // adapter rejects every later request.
        initStarted = true;
    }

    /**
     * The screen-lock and multi-process settings are read from the JJAdManager singleton once,
     * when the config is built. The OAID is supplied through a custom controller each time the SDK
     * asks, so later changes to it are picked up.
     */
    private static TTAdConfig buildConfig(String mTTAppId, String mTTAppName) {
        AdLog.debug(TAG, mTTAppId);
        return new TTAdConfig.Builder().appId(mTTAppId).appName(mTTAppName).debug(false)
                .allowShowNotify(true).useTextureView(true).titleBarTheme(1)
                .allowShowPageWhenScreenLock(JJAdManager.getInstance().mShowPageWhenScreenLock)
                .directDownloadNetworkType(4, 3, 5, 2)
                .supportMultiProcess(JJAdManager.getInstance().supportMultiProcess())
                .customController(new TTCustomController() {
                    @Override
                    public String getDevOaid() {
                        return JJAdManager.getInstance().getmOaid();
                    }
                })
                .build();
    }

    /**
     * Throws SecurityException only when no start has been attempted; after a failed attempt it
     * still delegates to TTAdSdk.getAdManager.
     */
    public static TTAdManager getAdManager() {
        if (!initStarted) {
            throw new SecurityException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }
}
