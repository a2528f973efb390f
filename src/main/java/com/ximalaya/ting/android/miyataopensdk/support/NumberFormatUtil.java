/*
 * Turns counts into short text with 万 and 亿 units, epoch milliseconds into date text and seconds
 * into clock text. It also checks whether strings hold numbers, where the literal text null counts
 * as empty.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats counts, dates, durations and prices for display.
 */
public class NumberFormatUtil {

    /** 9999 stays as is, 12345 becomes 1.2万, 123456789 becomes 1.2亿. */
    public static String formatCount(long count) {
        if (count < 10000) {
            // Negative counts show as 0.
            return String.valueOf(Math.max(count, 0));
        }
        if (count < 100000000L) {
            return trim(count / 10000.0) + "万";
        }
        return trim(count / 100000000.0) + "亿";
    }

    private static String trim(double value) {
        // Rounds down to one decimal before formatting, so 19999 gives 1.9万 and not 2.0万. A
        // trailing .0 is cut off, so 20000 gives 2万.
        String s = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    public static String format(long count) {
        return formatCount(count);
    }

    public static String formatNumber(long count) {
        return formatCount(count);
    }

    public static String formatPlayCount(long count) {
        return formatCount(count);
    }

    public static String formatDate(long time) {
        return formatDate(time, "yyyy-MM-dd");
    }

    public static String formatDate(long time, String pattern) {
        // Dates use the device's default time zone with a Chinese locale. A new formatter is made
        // on each call, so no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** Seconds as mm:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(int seconds) {
        seconds = Math.max(seconds, 0);
        // For example, 3725 seconds gives 1:02:05, and 125 gives 02:05.
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    public static boolean isValidNumber(String value) {
        if (isEmpty(value)) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isZero(String value) {
        // Anything that is not a valid number counts as zero, so isZero of abc is true.
        return !isValidNumber(value) || Double.parseDouble(value) == 0;
    }
}
