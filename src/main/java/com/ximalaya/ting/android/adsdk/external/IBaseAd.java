package com.ximalaya.ting.android.adsdk.external;

/** Any ad the SDK hands out (INativeAd, ISplashAd). */
public interface IBaseAd {
}
