/*
 * Callback contract with two no-argument notifications; Logger2 holds one in its static listener
 * field.
 */
package com.ximalaya.ting.android.adsdk.base.log;

public interface LogListener {
    void onFlush();

    void onClose();
}
