package com.smart.system.advertisement.core.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last fetched config and the times of the last config request and statistics report.
 */
public final class ConfigTimeStore {
    private static volatile ConfigTimeStore instance;
    private final SharedPreferences prefs;

    private ConfigTimeStore(Context context) {
        // All values live in the private preferences file "smart_ad_config".
        prefs = context.getApplicationContext().getSharedPreferences("smart_ad_config", Context.MODE_PRIVATE);
    }

    public static ConfigTimeStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigTimeStore.class) {
                if (instance == null) {
                    instance = new ConfigTimeStore(context);
                }
            }
        }
        return instance;
    }

    public String getConfigJson() {
        // Empty when nothing is stored; AdConfigLoader checks this with TextUtils.isEmpty.
        return prefs.getString("config_json", "");
    }

    public void setConfigJson(String json) {
        // apply writes in the background; the new value is readable at once from memory.
        prefs.edit().putString("config_json", json).apply();
    }

    public long getLastRequestTime() {
        // 0 when no request has been recorded.
        return prefs.getLong("last_request_time", 0L);
    }

    public void setLastRequestTime(long time) {
        prefs.edit().putLong("last_request_time", time).apply();
    }

    public long getLastReportTime() {
        return prefs.getLong("last_report_time", 0L);
    }

    public void setLastReportTime(long time) {
        prefs.edit().putLong("last_report_time", time).apply();
    }

    /** Forgets the last request time, so the next config request is not held back. */
    public void reset() {
        setLastRequestTime(0L);
    }
}
