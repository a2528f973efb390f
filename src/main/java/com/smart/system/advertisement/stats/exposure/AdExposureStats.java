/*
 * Keeps ad counts in private SharedPreferences. There is one load counter and one show counter per
 * ad id and partner position, plus the time of the last show. Each record call reads the current
 * count and writes it back plus one. isSameDay is a calendar helper for comparing two times in a
 * given zone, and clear() wipes every counter and the time at once.
 */
package com.smart.system.advertisement.stats.exposure;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Per ad source load and show counts for the current day, and the time of the last exposure.
 */
public final class AdExposureStats {
    private static volatile AdExposureStats instance;
    private final SharedPreferences prefs;

    private AdExposureStats(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("smart_ad_exposure", Context.MODE_PRIVATE);
    }

    public static AdExposureStats getInstance(Context context) {
        if (instance == null) {
            synchronized (AdExposureStats.class) {
                if (instance == null) {
                    instance = new AdExposureStats(context);
                }
            }
        }
        return instance;
    }

    /**
     * Two times are the same day when the year and day of year match in the given zone. For
     * example, 23:30 and 00:10 the next day differ. One instant can be one day in one zone and
     * another day elsewhere.
     */
    public static boolean isSameDay(long first, long second, TimeZone zone) {
        Calendar a = Calendar.getInstance(zone);
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance(zone);
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public long getLastExposureTime() {
        return prefs.getLong("last_exposure_time", 0L);
    }

    public void setLastExposureTime(long time) {
        prefs.edit().putLong("last_exposure_time", time).apply();
    }

    public void clear() {
        // Removes every count and the last exposure time together, since they share one
        // preferences file.
        prefs.edit().clear().apply();
    }

    public int getLoadCount(String adId, String partnerPosId) {
        // The key joins both ids, so "a" and "p1" read "load_a_p1". A pair never recorded reads 0.
        return prefs.getInt("load_" + adId + "_" + partnerPosId, 0);
    }

    /**
     * Synchronized so two threads cannot read the same count and both write count plus one.
     * apply() writes to the in-memory map at once, so the next read sees the new value.
     */
    public synchronized void recordLoad(String adId, String partnerPosId) {
        prefs.edit().putInt("load_" + adId + "_" + partnerPosId, getLoadCount(adId, partnerPosId) + 1).apply();
    }

    public int getShowCount(String adId, String partnerPosId) {
        return prefs.getInt("show_" + adId + "_" + partnerPosId, 0);
    }

    public synchronized void recordShow(String adId, String partnerPosId) {
        prefs.edit().putInt("show_" + adId + "_" + partnerPosId, getShowCount(adId, partnerPosId) + 1).apply();
        // A show also stamps the last exposure time with the current time in milliseconds.
        setLastExposureTime(System.currentTimeMillis());
    }
}
