/*
 * Sends every call to logcat only while the public isDebug switch is set; the switch starts from
 * the open SDK's debug constant and can be changed at run time. Most methods forward to log(tag,
 * msg) at debug level. i uses the info level, and logError and the exception variants use the
 * error level.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.util.Log;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

/**
 * The SDK's debug log: it writes to logcat while isDebug is set.
 */
public class Logger2 {
    private static final String TAG = "XmUISdk";
    public static boolean isDebug = ConstantsOpenSdk.isDebug;

    public static void log(Object msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text null, so logcat always gets a
            // message.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(Exception e) {
        if (isDebug) {
            // Logs the exception's stack trace at error level under the default TAG.
            Log.e(TAG, "exception", e);
        }
    }

    public static void log(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void logError(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logException(Exception e) {
        log(e);
    }
}
