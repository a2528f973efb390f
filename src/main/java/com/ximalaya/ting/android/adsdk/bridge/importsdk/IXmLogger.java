package com.ximalaya.ting.android.adsdk.bridge.importsdk;

/** One log event with its fields (ImportSDKHelper.newXmLogger). */
public interface IXmLogger {
    void put(String key, String value);

    void putInt(String key, int value);

    void putFloat(String key, float value);

    void putBoolean(String key, boolean value);

    /**
     * Put all fields before toLog writes the event.
     */
    void toLog();

    String getLogContent();
}
