/*
 * Filters repeated taps. One shared instance remembers the last accepted view and its time, and
 * isValidClick rejects a second tap on that same view within 600 ms.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.view.View;

import java.lang.ref.WeakReference;

public class DoubleClickGuard {
    // 上次单击的时间(毫秒)
    private long lastClickTime;
    // 点击的长度阀值(毫秒)
    private static long CLICK_INTERVAL_MS = 600;
    // 记录上次点击的控件
    private WeakReference<View> lastView;

    /**
     * 单例对象
     */
    private static DoubleClickGuard instance;

    private DoubleClickGuard() {

    }

    public static DoubleClickGuard getInstance() {
        if (instance == null) {
            instance = new DoubleClickGuard();
        }
        return instance;
    }

    /**
     * Example: an accepted tap at 1000 ms, then the same view at 1400 ms, gives 400 < 600 and is
     * rejected without updating state. A tap at 1700 ms is still measured from 1000, so it passes.
     * A different view, or one already collected, is accepted and becomes the tracked view.
     */
    public boolean isValidClick(View currentView) {
        boolean isFastClick = false;
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastClickTime) < CLICK_INTERVAL_MS) {
            if (lastView != null && lastView.get() != null) {
                View lView = lastView.get();
                if (lView.equals(currentView)) {
                    // 视为一次无效click
                    isFastClick = true;
                }
            }
        }

        // 有效点击
        if (!isFastClick) {
            lastView = new WeakReference<>(currentView);
            lastClickTime = System.currentTimeMillis();
        }
        return !isFastClick;
    }
}
