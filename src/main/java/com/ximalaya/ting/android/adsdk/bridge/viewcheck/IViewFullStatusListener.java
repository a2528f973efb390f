package com.ximalaya.ting.android.adsdk.bridge.viewcheck;

import android.view.MotionEvent;
import android.view.View;

/**
 * An IViewStatusListener that is also told of the view's window and touch events; each callback
 * does nothing unless overridden.
 */
public abstract class IViewFullStatusListener implements IViewStatusListener {
    /**
     * The empty defaults let a subclass override only the events it needs.
     */
    @Override
    public void onViewShow(View view) {
    }

    @Override
    public void onViewHide(View view) {
    }

    /**
     * These extra callbacks are not part of IViewStatusListener, so only code holding this type
     * can call them.
     */
    public void onAttachToWindow() {
    }

    public void onDetachFromWindow() {
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    public void onDispatchTouchEvent(MotionEvent ev) {
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }
}
