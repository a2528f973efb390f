/*
 * Process-wide singleton that filters repeated clicks: isNewClick returns false when the same View
 * instance is clicked again within intervalMillis of the last accepted click. Otherwise it returns
 * true and records that view and the time.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ClickDebouncer {
    private static ClickDebouncer instance;
    private long lastClickTime;
    private WeakReference<View> lastView;
    private static long intervalMillis = 600;

    private ClickDebouncer() {
    }

    public static ClickDebouncer getInstance() {
        if (instance == null) {
            instance = new ClickDebouncer();
        }
        return instance;
    }

    public boolean isNewClick(View view) {
        long currentTime = System.currentTimeMillis();

        long delta = Math.abs(currentTime - lastClickTime);

        // A rejected click does not update lastClickTime, so the 600 ms window always runs from
        // the last accepted click. A tap on a different view is accepted at once.
        if (delta < intervalMillis
                && lastView != null && lastView.get() == view) {
            return false;
        }

        lastView = new WeakReference<>(view);
        lastClickTime = System.currentTimeMillis();

        return true;
    }
}
