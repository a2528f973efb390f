/*
 * Collects helpers for the SDK's activities. These cover dp-to-pixel conversion, screen sizes
 * passed on to ScreenSizeUtil, status-bar height, aspect and translucency checks, and window and
 * orientation changes. It also looks up a page's title views by id.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.miyataopensdk.R;

/**
 * Screen sizes, dp conversion and the window tweaks of the SDK's activities.
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        if (context == null) {
            // Without a context a density of 2 is assumed, so 10dp gives 20px. Adding 0.5 before
            // the cast rounds positive values to the nearest pixel.
            return (int) (dp * 2 + 0.5f);
        }
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    public static int getScreenWidth(Context context) {
        return ScreenSizeUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenSizeUtil.getScreenHeight(context);
    }

    public static void resetCache() {
        ScreenSizeUtil.resetCache();
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Uses the platform's status_bar_height dimension when it exists, and 24dp otherwise.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(context, 24);
    }

    /** A device that must stay in portrait; none is known. */
    public static boolean isSpecialDevice() {
        return false;
    }

    /** Taller than 2:1. */
    public static boolean isTallScreen(Activity activity) {
        int w = getScreenWidth(activity);
        int h = getScreenHeight(activity);
        // A zero width gives false. A 1080x2340 screen gives true because 2340 exceeds 2160, while
        // 1080x1920 gives false.
        return w > 0 && Math.max(w, h) > 2 * Math.min(w, h);
    }

    public static boolean isTranslucent(Activity activity) {
        // Reads windowIsTranslucent from the activity's theme, defaulting to false. recycle runs
        // in finally, so the TypedArray is released even though the value is returned from inside
        // the try.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    public static void makeOpaque(Activity activity, int color) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Puts the page's title bar, and its extra title bar, into out[0] and out[1]. */
    public static void findTitleViews(ViewGroup root, Context context, View[] out) {
        // Nothing is written when root or out is null or out is empty. out[1] is filled only when
        // the array has a second slot.
        if (root == null || out == null || out.length == 0) {
            return;
        }
        out[0] = root.findViewById(R.id.framework_vg_title_bar);
        if (out.length > 1) {
            out[1] = root.findViewById(R.id.framework_tv_title_extra);
        }
    }
}
