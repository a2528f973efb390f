/*
 * Stand-in for the open SDK's string helpers.
 */
package com.ximalaya.ting.android.opensdk.auth.utils;

import java.util.Locale;

public class StringUtil {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatTimeLength(int seconds) {
        if (seconds < 0) seconds = 0;
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
