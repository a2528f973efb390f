/*
 * Thin static wrappers over android.util.Log, each level mapping to one logcat priority.
 */
package com.smart.app.jijia.novel;

import android.util.Log;

/**
 * The app's log wrapper: every message goes to logcat under its tag.
 */
public class DebugLogUtil {

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void warn(String tag, Throwable e) {
        Log.w(tag, e);
    }

    /**
     * Gives the same output as error: both log at error priority.
     */
    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
