/*
 * Static checks that decide whether a view counts as visible. The screen must be interactive
 * according to PowerManager, the view and its ancestors must be shown, and the on-screen share of
 * the view's area must reach a given percentage. The tests run in that order and yield a code,
 * where 0 means visible. checkIsVisibility turns a 0 code into true, and any exception into false.
 */
package com.ximalaya.ting.android.adsdk.bridge.viewcheck;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;

import com.ximalaya.ting.android.adsdk.base.util.SystemServices;

public class ViewStateCheckUtil {
    /**
     * Scratch rectangle shared by every call; getGlobalVisibleRect fills it, and it is read
     * immediately afterwards.
     */
    private static final Rect visibleRect = new Rect();

    private static boolean isVisibleEnough(View view, int visibilityPercents) {
        if (view == null || view.getVisibility() != View.VISIBLE || view.getParent() == null) {
            return false;
        } else if (!view.getGlobalVisibleRect(visibleRect)) {
            // Visible rect is empty
            return false;
        } else {
            // Areas are multiplied in long to avoid int overflow, and the percentage test is
            // cross-multiplied instead of divided. For example, 1080x300 visible on a 1080x1920
            // view gives 100*324000 = 32400000, which is at least 10*2073600 = 20736000, so it
            // passes a 10% threshold.
            long visibleViewArea = (long)visibleRect.height() * visibleRect.width();
            long totalViewArea = (long)view.getHeight() * view.getWidth();

            // A view with zero width or height never counts as visible.
            if (totalViewArea <= 0) {
                return false;
            } else if (100 * visibleViewArea >= (long)visibilityPercents * totalViewArea) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same chain as checkIsVisibility but returns the code: 4 when the screen is not
     * interactive, 1 when the view is not shown, 3 when too little area is visible, and 0
     * otherwise.
     */
    private static int getVisibilityCode(View target, int visibilityPercents) throws Throwable {
        int code = 0;
        PowerManager pm = SystemServices.getPowerManager(target.getContext()
                .getApplicationContext());
        boolean isScreenInteractive = false;
        if (pm != null) {
            if (Build.VERSION.SDK_INT >= 20) {
                isScreenInteractive = pm.isInteractive();
            } else {
                isScreenInteractive = pm.isScreenOn();
            }
        }
        if (!isScreenInteractive) {  // 屏幕不可交互
            code = 0x04;

        } else if (!isViewShown(target)) { // 检查isShown
            code = 0x01;
        } else if (!isVisibleEnough(target, visibilityPercents)) {
            code = 0x03;
        }
        return code;
    }

    public static boolean checkIsVisibility(View verify, int viewVisibilityPercent) {

        try {
            PowerManager pm = SystemServices.getPowerManager(verify.getContext()
                    .getApplicationContext());
            boolean isScreenInteractive = false;
            if (pm != null) {
                // isInteractive exists from API 20; older levels fall back to isScreenOn. A null
                // PowerManager counts as a non-interactive screen.
                if (Build.VERSION.SDK_INT >= 20) {
                    isScreenInteractive = pm.isInteractive();
                } else {
                    isScreenInteractive = pm.isScreenOn();
                }
            }
            int code = 0;
            if (!isScreenInteractive) {
                code = 0x04;
            } else if (!isViewShown(verify)) {
                code = 0x01;
            } else if (!isVisibleEnough(verify, viewVisibilityPercent)) { // 检查可见面积比例
                code = 0x03;
            }
            if (code == 0) {
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Returns false when no PowerManager is available.
     */
    private static boolean isScreenInteractive(Context context) throws Throwable {
        PowerManager pm = SystemServices.getPowerManager(context.getApplicationContext());
        if (pm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return pm.isInteractive();
            } else {
                return pm.isScreenOn();
            }
        }
        return false;
    }

    /**
     * isShown also requires every ancestor to be VISIBLE and the view to be attached.
     */
    private static boolean isViewShown(View target) {
        return target != null && target.isShown();
    }
}
