/*
 * Loads a drawable, mutates it and sets its bounds to its intrinsic size. It can then optionally
 * tint the drawable with SRC_IN, using either a color resource or a parsed hex string.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Loads drawables with their bounds set, optionally tinted.
 */
public class DrawableUtil {

    public static Drawable getDrawable(Context context, int resId) {
        Drawable d = ContextCompat.getDrawable(context, resId);
        if (d != null) {
            // mutate gives this drawable its own state, so a tint applied later does not change
            // other drawables loaded from the same resource.
            d = d.mutate();
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    public static Drawable getColorResDrawable(Context context, int resId, int colorRes) {
        Drawable d = getDrawable(context, resId);
        if (d != null) {
            d.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN);
        }
        return d;
    }

    public static Drawable getHexColorDrawable(Context context, int resId, String color) {
        Drawable d = getDrawable(context, resId);
        if (d != null) {
            try {
                d.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
            } catch (IllegalArgumentException e) {
                Logger2.log(e);
            }
        }
        return d;
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
