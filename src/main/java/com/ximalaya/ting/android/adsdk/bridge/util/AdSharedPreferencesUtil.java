/*
 * Wraps one SharedPreferences file with typed read and write helpers, where each write builds an
 * editor and hands it to apply. A lazily created shared instance opens the file named
 * ad_share_preference in multi-process mode, and the public constructors let callers open other
 * files or modes.
 */
package com.ximalaya.ting.android.adsdk.bridge.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;

/**
 * 广告自己维护的SharedPreferences
 *
 */
public class AdSharedPreferencesUtil {
    private SharedPreferences preferences;
    /**
     * Default mode for the two-argument constructor and so for the shared instance;
     * MODE_MULTI_PROCESS asks Android to check the file for changes made by other processes.
     */
    public static final int SHARE_MODEL = Context.MODE_MULTI_PROCESS;

    private static AdSharedPreferencesUtil instance;

    /**
     * Only the first call's context is used; later calls return that same instance whatever
     * context they pass.
     */
    public static AdSharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AdSharedPreferencesUtil(context, "ad_share_preference");
        }
        return instance;
    }

    public AdSharedPreferencesUtil(Context context, String sharedPreferencesName, int mode) {
        preferences = context.getSharedPreferences(sharedPreferencesName, mode);
    }

    public AdSharedPreferencesUtil(Context context, String sharedPreferencesName) {
        preferences = context.getSharedPreferences(sharedPreferencesName, SHARE_MODEL);
    }



    @SuppressLint("NewApi")
    public void apply(final SharedPreferences.Editor editor) {
        // API 9 and later use apply, which updates memory at once and writes to disk in the
        // background; earlier versions fall back to the blocking commit.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public void clear() {
        apply(preferences.edit().clear());
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * Missing keys read as false here, -1 in getFloat and an empty string in the one-argument
     * getString.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public float getFloat(String key) {
        return preferences.getFloat(key, -1f);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Exposes the underlying preferences, so callers can edit them or register listeners outside
     * these helpers.
     */
    public SharedPreferences getSettings() {
        return preferences;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }


    public void removeByKey(String key) {
        apply(preferences.edit().remove(key));
    }

    public void saveBoolean(String key, boolean value) {
        apply(preferences.edit().putBoolean(key, value));
    }

    public void saveFloat(String key, float value) {
        apply(preferences.edit().putFloat(key, value));
    }

    public void saveInt(String key, int value) {
        apply(preferences.edit().putInt(key, value));
    }

    public void saveLong(String key, long value) {
        apply(preferences.edit().putLong(key, value));
    }

    public void saveString(String key, String value) {
        apply(preferences.edit().putString(key, value));
    }

}
