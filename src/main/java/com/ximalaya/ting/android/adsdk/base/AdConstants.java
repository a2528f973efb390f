/*
 * Holds shared ad constants: the key marking that a splash ad has been shown, a splash timeout
 * value of 3000, and two result codes.
 */
package com.ximalaya.ting.android.adsdk.base;

/**
 * 广告的常量类
 */
public interface AdConstants {
    // 欢迎页已经展示时的key
    String SPLASH_AD_KEY = "isSplashAd";
    // 超时时长
    int SPLASH_TIMEOUT = 3000;

    /**
     * 错误码集合
     */
    interface ResultCodes {
        int RESULT_CODE_FIRST = 603;
        int RESULT_CODE_SECOND = 604;
    }
}
