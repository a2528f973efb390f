/*
 * Immutable record of a check that found the page painted: start and end times in ms, the check's
 * log text and the snapshot that passed.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.graphics.Bitmap;

/**
 * A finished pixel check that found the page painted.
 */
public final class CheckResult {
    private final long startTime;
    private final long endTime;
    private final String log;
    private final Bitmap bitmap;

    public CheckResult(long startTime, long endTime, String log, Bitmap bitmap) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.log = log;
        this.bitmap = bitmap;
    }

    public long startTime() {
        return startTime;
    }

    public long endTime() {
        return endTime;
    }

    public String log() {
        return log;
    }

    /**
     * Derived, not stored: a start of 1000 and an end of 1350 give 350 ms.
     */
    public long cost() {
        return endTime - startTime;
    }

    public Bitmap bitmap() {
        return bitmap;
    }
}
