package com.ximalaya.ting.android.adsdk.landingpage;

interface TimeWindowChecker {
    /**
     * Both bounds come in as raw long values; the interface fixes no unit and no inclusive or
     * exclusive ends.
     */
    boolean isInWindow(long startAt, long endAt);
}
