/*
 * Checked exception for splash ad errors, carrying only a message.
 */
package com.ximalaya.ting.android.adsdk.splash;

public final class SplashAdException extends Exception {
    public SplashAdException(String message) {
        super(message);
    }
}
