/*
 * Holds the ad and download check endpoints, each with a production and a test address, and picks
 * one by SDKConfig.environmentId; it also keeps the "force_update" key name.
 */
package com.ximalaya.ting.android.adsdk.loader;

import com.ximalaya.ting.android.adsdk.external.SDKConfig;

final class CheckUrls {
    public static final String AD_CHECK_URL = "http://mobile.adsdk.example/dog-portal/check/ad";
    public static final String TEST_AD_CHECK_URL = "http://mobile.test.adsdk.example/dog-portal/check/ad";

    public static final String DOWNLOAD_CHECK_URL = "http://mobile.adsdk.example/dog-portal/check/download";
    public static final String TEST_DOWNLOAD_CHECK_URL = "http://mobile.test.adsdk.example/dog-portal/check/download";

    public static final String FORCE_UPDATE_KEY = "force_update";

    /**
     * Only environmentId 1 selects the production URL; every other value selects the test URL.
     */
    private static String getAdCheckUrl() {
        if (SDKConfig.environmentId == 1) {
            return AD_CHECK_URL;
        } else {
            return TEST_AD_CHECK_URL;
        }
    }

    private static String getDownloadCheckUrl() {
        if (SDKConfig.environmentId == 1) {
            return DOWNLOAD_CHECK_URL;
        } else {
            return TEST_DOWNLOAD_CHECK_URL;
        }
    }


    /**
     * Returns the same text as FORCE_UPDATE_KEY, written out again rather than read from the
     * constant.
     */
    private static String getForceUpdateKey() {
        return "force_update";
    }
}
