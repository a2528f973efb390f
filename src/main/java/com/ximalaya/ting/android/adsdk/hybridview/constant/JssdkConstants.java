/*
 * String constants for the JS SDK; JsCommandArgs compares version with OXM_NAME to flag SDK calls,
 * and adds OXM_PREFIX to service names that lack it.
 */
package com.ximalaya.ting.android.adsdk.hybridview.constant;

/**
 * 该类保存JSSdk常量。
 */

public final class JssdkConstants {
    public static final String JSSDK_NAME = "JSSDK";
    public static final String OXM_PREFIX = "oxm_";
    public static final String OXM_NAME = "oxm";
    public static final String COMPONENT_FILE = "component.xm";
    public static final String COMPONENT_INJECT_URL = "iting://inject.component.oxm";
    public static final String CONFIG_KEY = "JSSDK_CONFIG";
    public static final String CONFIG_COMMON = "common";
    public static final String CONFIG_SECTION = "config";
    public static final String CONFIG_APP_ID = "appId";
}
