/*
 * Sends every touch on the view to the wrapped GestureDetector and returns its result, so the
 * detector's listener decides whether the view consumes the touch.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 将触摸事件转发给 GestureDetector 的 OnTouchListener 包装。
 */
public final class GestureTouchListener implements View.OnTouchListener {
    final GestureDetector detector;

    public GestureTouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return detector.onTouchEvent(e);
    }
}
