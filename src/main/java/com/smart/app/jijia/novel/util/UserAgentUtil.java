/*
 * Builds the user-agent text from the app version, the Android release and the device model.
 */
package com.smart.app.jijia.novel.util;

import android.content.Context;
import android.os.Build;

public class UserAgentUtil {

    public static String getUserAgent(Context context) {
        return "JJFreeNovel/" + DeviceInfo.getVersion(context) + " (Linux; Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }
}
