/*
 * Splash callbacks for show, hide, resume, pause and destroy.
 */
package com.ximalaya.ting.android.adsdk.splash;

public interface SplashLifecycle {
    void onShow();

    void onHide();

    void onResumeState();

    void onPauseState();

    void onDestroyState();
}
