/*
 * Gives access to the frame layout that intercepts clicks on an ad.
 */
package com.ximalaya.ting.android.adsdk.splash;

/**
 * 点击拦截的接口（对于部分三方 SDK）。
 */
public interface SplashClickInterceptHost {
    SplashThirdSDKAdInterceptAdClickFrameLayout getInterceptLayout();
}
