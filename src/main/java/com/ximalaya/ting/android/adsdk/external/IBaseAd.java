package com.ximalaya.ting.android.adsdk.external;

/** Any ad the SDK hands out (INativeAd, ISplashAd), with the mediation type that made it. */
public interface IBaseAd {
    /**
     * Lets callers tell apart ads made through different mediation paths.
     */
    int getMediationType();
}
