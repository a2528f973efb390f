package com.ximalaya.h5cache.util;

import android.content.Context;
import android.content.SharedPreferences;

import resource.env.ResourceEnv;

/**
 * The offline SDK's own preferences file.
 */
public final class PrefsUtil {
    private static final String NAME = "offline_resource";

    private PrefsUtil() {
    }

    private static SharedPreferences prefs() {
        return ResourceEnv.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }
}
