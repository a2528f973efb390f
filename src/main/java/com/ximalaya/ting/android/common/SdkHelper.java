/*
 * Holds a single SdkHelper in InstanceHolder, created when that holder class is first initialised;
 * construction reads the app's debuggable flag through CommonUtils.
 */
package com.ximalaya.ting.android.common;

import java.util.concurrent.ConcurrentHashMap;

import com.ximalaya.ting.android.xmutil.lifecycle.AppHelper;

public class SdkHelper {

    public SdkHelper() {
        new ConcurrentHashMap<>();
        CommonUtils.isDebuggable(AppHelper.getApplication());
    }

    public static class Entry {
    }

    public static class InstanceHolder {
        public static SdkHelper instance = new SdkHelper();
    }

}
