/*
 * Turns fling and tap gestures on a splash ad's gesture pane into FlipListener callbacks. Each
 * fling first reports the largest distance seen so far, in dp, through onFlipDistance. It then
 * compares the raw pixel offset with flipPx to decide whether onFlip fires, and in the slide-jump
 * test mode a horizontal offset counts too. Accepted flips are debounced through lastFlingTime.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IJumpMode;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * 滑动区域手势监听器。
 */
public final class FlipGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FeedAd ad;
    final SplashViewUtils.FlipListener listener;
    /**
     * When true, only an upward fling counts, meaning the start Y is greater than the end Y; when
     * false, vertical distance in either direction counts.
     */
    final boolean onlyUpFling;
    final int flipPx;
    final View view;
    /**
     * Running maximum in dp over every fling this listener has seen; it is never reset, so each
     * report is at least the previous one.
     */
    private int maxFlingDistance;
    /**
     * Time of the last accepted flip, used for a 500 ms debounce; because it starts at 0, the
     * first qualifying fling always passes.
     */
    private long lastFlingTime;

    public FlipGestureListener(FeedAd ad, SplashViewUtils.FlipListener listener, boolean onTouch, int result, View gesturePane) {
        super();
        this.ad = ad;
        this.listener = listener;
        onlyUpFling = onTouch;
        flipPx = result;
        view = gesturePane;
    }

    // 记录手势最大位移（dp）并透出，超过阈值时触发 onFlip，500ms 内不重复触发
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        // An end Y above the pane is clamped to 0, so an upward distance never exceeds the start
        // Y.
        float s = e2.getY() < 0.0F ? 0.0F : e2.getY();
        boolean g = ad.jumpModeType == IJumpMode.MODE_SLIDE_JUMP_TEST;
        maxFlingDistance = Math.max(maxFlingDistance, AdCommonUtils.pxToDp(XmAdSdk.getInstance().context, Math.abs(e1.getY() - s)));
        if (g) {
            maxFlingDistance = Math.max(maxFlingDistance, AdCommonUtils.pxToDp(XmAdSdk.getInstance().context, Math.abs(e1.getX() - e2.getX())));
        }
        if (listener != null) {
            listener.onFlipDistance(maxFlingDistance);
        }
        boolean definite = false;
        if (onlyUpFling) {
            // Example with flipPx 180: a fling from Y 900 to Y 700 gives 200 and fires, while one
            // from Y 700 to Y 900 gives -200 and does not.
            definite = e1.getY() - s > (float) flipPx;
        } else if (Math.abs(e1.getY() - s) > (float) flipPx) {
            definite = true;
        }
        if (!definite) {
            // This horizontal fallback applies only in the test jump mode and uses the same
            // debounce as the vertical path.
            if (g && Math.abs(e1.getX() - e2.getX()) > (float) flipPx) {
                if (System.currentTimeMillis() - lastFlingTime < 500L) {
                    return false;
                }
                lastFlingTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onFlip();
                }
                return true;
            }
            return false;
        }
        if (System.currentTimeMillis() - lastFlingTime < 500L) {
            return false;
        }
        lastFlingTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onFlip();
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // 点击转交 onTap，由调用侧决定导航行为
        if (listener != null) {
            listener.onTap(event);
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true here is what lets GestureDetector go on to deliver onFling and
        // onSingleTapUp for the same touch sequence.
        return true;
    }
}
