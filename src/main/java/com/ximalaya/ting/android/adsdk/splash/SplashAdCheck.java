/*
 * Single check telling whether a splash ad is available.
 */
package com.ximalaya.ting.android.adsdk.splash;

public interface SplashAdCheck {
    boolean isAvailable();
}
