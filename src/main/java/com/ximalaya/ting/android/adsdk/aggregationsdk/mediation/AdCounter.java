/*
 * Holds a mutable count that the waterfall reads as its timeout in milliseconds.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.mediation;

public final class AdCounter {
    public int count;

    private int getCount() {
        return count;
    }

    private void setCount(int count) {
        this.count = count;
    }
}
