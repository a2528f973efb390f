/*
 * Wraps android.util.Log behind one static switch. Each method checks enabled when it is called,
 * then forwards to the matching level: debug to d, warn to w, error and exception to e, and log to
 * i.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.util.Log;

/**
 * Log of the hybrid view, written only while enabled (DebugFlags turns it on with debug).
 */
public final class HybridLog {

    /**
     * Starts false, so nothing is logged until something sets it. Callers still build the message
     * strings while it is off, since Java evaluates arguments before the call.
     */
    public static boolean enabled = false;

    private HybridLog() {
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Logs exactly as the error method that takes a throwable does.
     */
    public static void exception(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }
}
