package com.smart.app.jijia.novel.util;

import android.content.Context;

public class ScreenUtil {

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        // The width for the current orientation, as the display metrics report it.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
