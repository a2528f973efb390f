package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

/** The host's values for the ad request cookie (IXmSelfConfig.getCookieParams). */
public interface AdCookieParams {
    /**
     * All four values come from the host and go into the ad request cookie.
     */
    String getDInfo();

    String getUmid();

    String getLocationResult();

    String getXmGrade();
}
