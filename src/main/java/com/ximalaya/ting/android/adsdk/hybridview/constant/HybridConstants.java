/*
 * Shared constants for the hybrid view: log tags, a failure code of -1, user-facing messages for
 * page and network errors, the SDK and package names, and the blank page URL.
 */
package com.ximalaya.ting.android.adsdk.hybridview.constant;

/**
 * 该类包含了Hybrid中常用的常数。
 */

public final class HybridConstants {
    public static final String TAG_HYBRID = "Hybrid";
    public static final String TAG_CONSOLE = "Console";

    public static final int MAX_CODE = 100;
    public static final int ERROR_CODE_FAIL = -1;

    public static final String MSG_PAGE_ERROR = "页面有些问题，请稍后再试";
    public static final String MSG_CHECK_NETWORK = "请检查网络设置后重试";

    public static final String SDK_NAME = "ad_sdk";
    public static final String PACKAGE_NAME = "com.ximalaya.ting.android.adsdk.hybridview";
    public static final String BLANK_PAGE_URL = "about:blank";
}
