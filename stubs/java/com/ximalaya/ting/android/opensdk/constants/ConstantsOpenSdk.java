/*
 * Stand-in for the open SDK's constants.
 */
package com.ximalaya.ting.android.opensdk.constants;

public class ConstantsOpenSdk {
    public static boolean isDebug = false;
    /** The URL a web page loads to ask for the main app to be opened. */
    public static final String OPEN_APP_ACTION = "iting://open";
}
