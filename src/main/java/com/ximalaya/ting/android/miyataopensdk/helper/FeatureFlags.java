/*
 * Holds public static switches for immersive status bars, together with the window calls that
 * apply them. prepareWindow acts only when enabled is set. setup, setLightStatusBar and
 * setStatusBarShown act on the given window regardless of the switches.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;

/**
 * The immersive status-bar switches of the SDK's pages and the window calls they need. Off by
 * default: the pages then sit below a normal status bar.
 */
public class FeatureFlags {
    public static boolean enabled = false;
    public static boolean statusBarFit = false;
    public static boolean statusBarFitEnabled = false;
    public static boolean extraStatusBarFitEnabled = false;
    public static boolean immersiveStatusBar = false;

    public static void prepareWindow(Window window) {
        if (enabled && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static void setup(BaseFragmentActivity activity) {
        Window window = activity.getWindow();
        // Content is laid out behind the status bar with stable insets, and a color of 0 makes the
        // bar transparent. This replaces the whole visibility mask, so a light-status-bar flag set
        // earlier is cleared; call setLightStatusBar after this.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(0);
    }

    public static void applyLightStatusBar(Window window, boolean light) {
        setLightStatusBar(window, light);
    }

    public static void setLightStatusBar(Window window, boolean light) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is toggled; all other visibility flags are kept.
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarShown(Window window, boolean shown) {
        if (window == null) {
            return;
        }
        if (shown) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
