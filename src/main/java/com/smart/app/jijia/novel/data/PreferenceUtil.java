/*
 * Wraps one private SharedPreferences file named preferences, reached through the application
 * instance so callers pass no Context. Each put method opens its own editor and applies it,
 * updating memory at once and writing to disk asynchronously; edit() returns a raw editor for
 * batching several values under one apply or commit.
 */
package com.smart.app.jijia.novel.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.app.jijia.novel.MyApplication;

public class PreferenceUtil {

    static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit() {
        return getPreferences().edit();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        edit().putLong(key, value).apply();
    }

}
