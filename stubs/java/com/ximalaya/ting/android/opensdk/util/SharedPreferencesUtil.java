/*
 * Stand-in for the open SDK's preferences helper over one SharedPreferences file.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil sInstance;
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("opensdk_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (sInstance == null) sInstance = new SharedPreferencesUtil(context);
        return sInstance;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void saveFloat(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public ArrayList<String> getArrayList(String key) {
        ArrayList<String> list = new Gson().fromJson(sp.getString(key, null), new TypeToken<ArrayList<String>>() {
        }.getType());
        return list != null ? list : new ArrayList<>();
    }

    public void saveArrayList(String key, ArrayList<String> list) {
        saveString(key, new Gson().toJson(list));
    }

    /** A set of ids (the tracks unlocked by a reward video). */
    public HashSet<Long> getHashSet(String key) {
        HashSet<Long> set = new Gson().fromJson(sp.getString(key, null), new TypeToken<HashSet<Long>>() {
        }.getType());
        return set != null ? set : new HashSet<>();
    }

    public void saveHashSet(String key, HashSet<Long> set) {
        saveString(key, new Gson().toJson(set));
    }

    public void removeByKey(String key) {
        sp.edit().remove(key).apply();
    }
}
