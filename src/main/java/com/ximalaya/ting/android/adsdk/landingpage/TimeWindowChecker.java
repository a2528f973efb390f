package com.ximalaya.ting.android.adsdk.landingpage;

interface TimeWindowChecker {
    /**
     * Called when the cache has grown to size, past maxTrimSize; returns whether trimming brought
     * it back under maxTrimSize.
     */
    boolean onTrimSize(long size, long maxTrimSize);
}
