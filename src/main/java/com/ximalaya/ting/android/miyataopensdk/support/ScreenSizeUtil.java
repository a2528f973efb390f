/*
 * Measures the screen once and caches width and height in static fields. Each getter returns its
 * cached value when it is positive and otherwise measures. resetCache sets both to zero so that
 * the next getter measures again.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具类,主要用于记录,读取屏幕的宽高信息
 */
public class ScreenSizeUtil {
    private static int cachedWidth;
    private static int cachedHeight;

    public static int getScreenHeight(Context context) {
        if (cachedHeight > 0) {
            return cachedHeight;
        }
        measureScreen(context);
        return cachedHeight;
    }

    public static int getScreenWidth(Context context) {
        if (cachedWidth > 0) {
            return cachedWidth;
        }
        measureScreen(context);
        return cachedWidth;
    }

    /**
     * 测量屏幕宽高,如果已经测量过则无视
     *
     * @param context 上下文
     */
    private static void measureScreen(Context context) {
        // A null context leaves the cache at 0, so the getter returns 0 and tries again on the
        // next call.
        if (context == null) {
            return;
        }
        if (cachedWidth > 0 && cachedHeight > 0) {
            return;
        }
        WindowManager wm = SystemServiceUtil.getWindowManager(context);
        Point point = null;
        int tempWidth = 0, tempHeight = 0;
        if (wm != null) {
            point = new Point();
            try {
                // From API 17 the real display size is read, without subtracting system
                // decorations; older versions use getSize.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    wm.getDefaultDisplay().getRealSize(point);
                } else {
                    wm.getDefaultDisplay().getSize(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the display call threw, the point is still (0, 0), and the checks below fall back
            // to the resources' display metrics.
            tempWidth = point.x;
            tempHeight = point.y;
        }
        // Each dimension falls back on its own, so a zero height alone takes the metrics height
        // and keeps the measured width.
        if (tempHeight <= 0) {
            tempHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        if (tempWidth <= 0) {
            tempWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        cachedWidth = tempWidth;
        cachedHeight = tempHeight;
    }

    /**
     * 重置缓存
     */
    public static void resetCache() {
        cachedWidth = 0;
        cachedHeight = 0;
    }
}
