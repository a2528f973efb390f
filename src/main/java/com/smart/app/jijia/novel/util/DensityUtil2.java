/*
 * Another entry point to DensityUtil.dp2px, giving the same result.
 */
package com.smart.app.jijia.novel.util;

import android.content.Context;

public class DensityUtil2 {

    public static int dp2px(Context context, int dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
