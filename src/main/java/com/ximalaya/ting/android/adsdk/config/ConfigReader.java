/*
 * Read interface for typed configuration values by key. Blocking getters return the value or the
 * caller's default. The Async variants return nothing and hand the value to a ValueCallback2
 * instead.
 */
package com.ximalaya.ting.android.adsdk.config;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface ConfigReader {
    float getFloat(String key, float defaultValue);

    int getInt(String key, int defaultValue);

    String getString(String key);

    void getFloatAsync(String key, float defaultValue, ValueCallback2<Float> callback);

    void getIntAsync(String key, int defaultValue, ValueCallback2<Integer> callback);

    void getStringAsync(String key, ValueCallback2<String> callback);

    void getJsonObjectAsync(String key, JSONObject defaultValue, ValueCallback2<JSONObject> callback);

    void getBooleanAsync(String key, boolean defaultValue, ValueCallback2<Boolean> callback);

    boolean getBoolean(String key, boolean value);

    /**
     * Nullable: there is no default here, so callers must handle a null result.
     */
    @Nullable
    JSONObject getJsonObject(String key);
}
