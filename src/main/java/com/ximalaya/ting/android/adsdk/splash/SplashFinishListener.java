/*
 * Callback with no arguments for when the splash finishes.
 */
package com.ximalaya.ting.android.adsdk.splash;

public interface SplashFinishListener {
    void onFinish();
}
