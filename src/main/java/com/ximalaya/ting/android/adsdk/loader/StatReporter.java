/*
 * Turns loader events into single log lines under one tag: usage and downloads go out at info
 * level, errors and failed loads at error level. Each method only concatenates its arguments, so
 * objects such as JarInfo and RemoteSdkInfo appear through their string form.
 */
package com.ximalaya.ting.android.adsdk.loader;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.loader.model.JarInfo;
import com.ximalaya.ting.android.adsdk.loader.model.RemoteSdkInfo;

/** The dynamic loader's statistics: each event is written to the SDK's log. */
public final class StatReporter {

    /**
     * One tag for every line, so all loader statistics can be filtered together.
     */
    private static final String TAG = "SdkLoaderStat";

    private StatReporter() {
    }

    public static void reportError(JarInfo info, String message, Throwable e) {
        // The throwable is appended after a space only when present, so a null one leaves no
        // trailing "null".
        Logger2.error(TAG, "error " + message + " sdk=" + info + (e != null ? " " + e : ""));
    }

    public static void reportSdkUsage(String sdkVersion, String jarVersion, String channel, boolean remote,
                                      boolean foreground) {
        Logger2.info(TAG, "usage sdkVersion=" + sdkVersion + " jarVersion=" + jarVersion + " channel=" + channel
                + " remote=" + remote + " foreground=" + foreground);
    }

    public static void reportLoadFail(String sdkVersion, String jarVersion, String channel, boolean remote,
                                      String message, Throwable e) {
        Logger2.error(TAG, "load fail sdkVersion=" + sdkVersion + " jarVersion=" + jarVersion + " channel="
                + channel + " remote=" + remote + " " + message + (e != null ? " " + e : ""));
    }

    public static void reportDownload(RemoteSdkInfo info, String sdkVersion, String channel) {
        Logger2.info(TAG, "download " + info + " sdkVersion=" + sdkVersion + " channel=" + channel);
    }
}
