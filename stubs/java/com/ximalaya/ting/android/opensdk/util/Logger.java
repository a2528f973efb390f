/*
 * Stand-in for the open SDK's logger, writing to android.util.Log while debugging.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.util.Log;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

public class Logger {
    public static void e(String tag, String msg) {
        if (ConstantsOpenSdk.isDebug) Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (ConstantsOpenSdk.isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(Exception e) {
        if (ConstantsOpenSdk.isDebug) Log.e("Logger", "", e);
    }
}
