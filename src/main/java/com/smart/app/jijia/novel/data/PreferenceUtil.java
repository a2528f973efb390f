package com.smart.app.jijia.novel.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.app.jijia.novel.MyApplication;

public class PreferenceUtil {

    static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * All the helpers share a single private "preferences" file owned by the application instance.
     */
    public static SharedPreferences.Editor edit2() {
        return getPreferences().edit();
    }

    public static String getString2(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString2(String key, String value) {
        // apply() writes asynchronously, so a read straight after returns the new value from
        // memory, but a crash before the flush loses it.
        edit2().putString(key, value).apply();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean2(String key, boolean value) {
        edit2().putBoolean(key, value).apply();
    }

    public static long getLong2(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong2(String key, long value) {
        edit2().putLong(key, value).apply();
    }

}
