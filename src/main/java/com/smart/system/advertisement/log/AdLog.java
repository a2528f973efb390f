package com.smart.system.advertisement.log;

import android.util.Log;

/**
 * The library's log: every line goes to logcat under one tag, set by JJAdManager.init, with the
 * caller's tag in front of the message.
 */
public final class AdLog {
    /**
     * "AdLog" until setTag runs.
     */
    private static String sTag = "AdLog";

    private AdLog() {
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    /**
     * A null tag or message is logged as the text "null", through string concatenation.
     */
    public static void debug(String tag, String msg) {
        Log.d(sTag, tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(sTag, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(sTag, tag + ": " + msg);
    }

    public static void error(String tag, String msg, Exception e) {
        Log.e(sTag, tag + ": " + msg, e);
    }
}
