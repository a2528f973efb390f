package com.ximalaya.ting.android.adsdk.base.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** View helpers of the SDK. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Takes the view out of its parent, so that it is let go with the page it was on. */
    public static void releaseView(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        // A view with no parent is left as it is, so calling this twice does no harm.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
