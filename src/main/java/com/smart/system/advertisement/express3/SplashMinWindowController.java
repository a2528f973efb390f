package com.smart.system.advertisement.express3;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.splash.TTSplashAd;

/**
 * Keeps the splash ad that is to go on playing in a small window after the splash closes, and
 * moves its view into that window: a third of the screen wide, in the bottom right corner.
 */
public final class SplashMinWindowController {
    private static final SplashMinWindowController INSTANCE = new SplashMinWindowController();
    private TTSplashAd splashAd;
    private View splashView;
    private boolean active;
    private int screenWidth;

    /** Told when the view has moved into the small window. */
    public interface MinWindowCallback {
        void onMinWindowAnimationEnd();

        void onMinWindowAnimationProgress(int progress);
    }

    public static SplashMinWindowController getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Whether a splash ad and its view are kept for the small window. */
    public boolean isSupported() {
        return splashAd != null && splashView != null;
    }

    public void showMinWindow(Activity activity, TTSplashAd splashAd, View splashView, View decorView) {
        // Only keeps the ad and view; attach moves them into the window later.
        this.splashAd = splashAd;
        this.splashView = splashView;
        // The screen width is measured once, from the first activity.
        if (screenWidth == 0) {
            init(activity);
        }
    }

    public TTSplashAd getSplashAd() {
        return splashAd;
    }

    /** Moves the kept view into a small window over the content; null when none is kept. */
    public View attach(ViewGroup decorView, ViewGroup contentView, MinWindowCallback callback) {
        if (!isSupported()) {
            return null;
        }
        return attachMinWindow(splashAd, splashView, decorView, contentView, callback);
    }

    public ViewGroup attachMinWindow(TTSplashAd splashAd, View splashView, ViewGroup decorView, ViewGroup contentView, MinWindowCallback callback) {
        this.splashAd = splashAd;
        this.splashView = splashView;
        // A view can have only one parent, so it leaves its old layout before going into the
        // window.
        releaseView(splashView);
        FrameLayout window = new FrameLayout(contentView.getContext());
        window.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A 1080 px screen gives width 360 and height 360 × 16 / 9 = 640. The content width is
        // used when init has not run, and the width is never below 1.
        int width = Math.max(1, (screenWidth > 0 ? screenWidth : contentView.getWidth()) / 3);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width * 16 / 9, Gravity.BOTTOM | Gravity.END);
        contentView.addView(window, lp);
        if (callback != null) {
            // The view is placed at once, so the callback gets the final height and then the end.
            callback.onMinWindowAnimationProgress(lp.height);
            callback.onMinWindowAnimationEnd();
        }
        return window;
    }

    /** Forgets the kept ad and view. */
    public void reset() {
        splashAd = null;
        splashView = null;
        active = false;
    }

    public void release() {
        reset();
    }

    public static void releaseView(View view) {
        // A null view, or one without a ViewGroup parent, is left as it is.
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }
}
