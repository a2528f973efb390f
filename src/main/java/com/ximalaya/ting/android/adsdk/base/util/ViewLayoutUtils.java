package com.ximalaya.ting.android.adsdk.base.util;

import android.view.View;
import android.view.ViewGroup;

/** Layout helpers of the SDK. */
public final class ViewLayoutUtils {

    private ViewLayoutUtils() {
    }

    /** Moves the view down from the top of its parent by topOffset pixels. */
    public static void alignToTop(View view, int topOffset) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params without margins leave the view where it is, and the offset is dropped.
        // setLayoutParams is called so the new margin takes effect in the next layout.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topOffset;
            view.setLayoutParams(params);
        }
    }
}
