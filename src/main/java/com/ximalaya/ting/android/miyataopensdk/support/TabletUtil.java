/*
 * Provides screen-size helpers for tablet layout choices. isTablet needs two things: a physical
 * diagonal of at least 6 inches, computed from pixels and dpi, and a configured screen layout of
 * LARGE or bigger. isLandscapeTablet also requires a BaseFragmentActivity in landscape.
 * setContentMargin pads the content view on the left and right.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;

public class TabletUtil {

    public static int getDisplayWidth(Activity activity) {
        return ScreenSizeUtil.getScreenWidth(activity);
    }

    public static int getDisplayHeight(Activity activity) {
        return ScreenSizeUtil.getScreenHeight(activity);
    }

    private static boolean hasLargeScreenLayout(Context context) {
        // Masks the size bits of screenLayout and compares them with LARGE, so both LARGE and
        // XLARGE pass; a null context gives false.
        return context != null && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscapeTablet(Activity activity) {
        // Any exception while reading the configuration is printed and treated as not a landscape
        // tablet.
        try {
            Resources resources = activity.getResources();
            return activity instanceof BaseFragmentActivity
                    && isTablet(activity)
                    && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        return isLargeDiagonal(context) && hasLargeScreenLayout(context);
    }

    private static boolean isLargeDiagonal(Context context) {
        if (context == null) {
            return false;
        }
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = ScreenSizeUtil.getScreenWidth(context);
        int height = ScreenSizeUtil.getScreenHeight(context);

        // Example: 1200 x 1920 pixels at 240 dpi gives 5 by 8 inches and a diagonal of about 9.4,
        // which passes. The int width divided by the float dpi keeps the fraction.
        final double inchesX = width / metrics.xdpi;
        final double inchesY = height / metrics.ydpi;
        final double diagInches = Math.sqrt(Math.pow(inchesX, 2) + Math.pow(inchesY, 2));

        return diagInches >= 6.0;
    }

    public static int getMinScreenSize(Activity activity) {
        // Returns -1 for a null activity, otherwise the shorter of width and height as
        // ScreenSizeUtil reports them.
        if (activity == null) {
            return -1;
        }
        return Math.min(getDisplayWidth(activity), getDisplayHeight(activity));
    }

    public static void setContentMargin(Activity activity, int margin) {
        // Skipped for a null activity or when ScreenUtil reports a special device. Top and bottom
        // margins are set to 0.
        if (activity != null && !ScreenUtil.isSpecialDevice()) {
            View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            ViewGroup.MarginLayoutParams mParam;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                mParam = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                // Non-margin params are copied into new MarginLayoutParams so the margins can be
                // set and then applied back to the view.
                mParam = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            mParam.setMargins(margin, 0, margin, 0);
            view.setLayoutParams(mParam);
        }
    }
}
