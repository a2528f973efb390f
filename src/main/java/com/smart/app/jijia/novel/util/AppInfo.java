/*
 * Static shortcuts to the running application's package name and to DensityUtil's dp-to-pixel
 * conversion.
 */
package com.smart.app.jijia.novel.util;

import android.content.Context;

import com.smart.app.jijia.novel.MyApplication;

public class AppInfo {

    public static String getPackageName() {
        return MyApplication.getInstance().getPackageName();
    }

    public static int dp2px(Context context, int dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
