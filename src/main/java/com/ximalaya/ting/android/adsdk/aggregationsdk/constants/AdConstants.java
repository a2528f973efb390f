/*
 * Declares constant values only: four integer codes one through four, four empty strings, and the
 * SDK package prefix.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.constants;

public interface AdConstants {
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    String EMPTY_1 = "";
    String EMPTY_2 = "";
    String EMPTY_3 = "";
    String EMPTY_4 = "";
    String PACKAGE_PREFIX = "com.ximalaya.ting.android.adsdk.";
}
