package com.ximalaya.ting.android.pagemonitor;

import android.graphics.Bitmap;

/**
 * Switches of the page monitor. h5Percent is the share of sampled pixels in one colour at or
 * above which a page counts as blank; h5SampleCount is the number of checks in the timeout.
 */
public final class MonitorConfig {
    public static boolean h5CheckEnabled = true;
    public static boolean debug = false;
    public static Class<?> resultActivity;
    public static Bitmap snapshot;
    public static int h5SampleCount = 10;
    /**
     * With 100 samples, 95 of one colour still count as blank, while 94 do not.
     */
    public static float h5Percent = 0.95f;

    private MonitorConfig() {
    }
}
