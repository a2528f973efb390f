/*
 * RelativeLayout that tells one optional listener when its visibility changes and when it leaves
 * the window. On Android N and later it passes on every aggregated visibility result. On older
 * versions it derives visibility from view and window visibility callbacks. The visible field
 * holds the last value sent.
 */
package com.ximalaya.ting.android.adsdk.adapter.base;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

class SplashRootView extends RelativeLayout {

    /**
     * Starts false, so on older versions the first time the view becomes shown with a visible
     * window produces a dispatch.
     */
    private boolean visible = false;

    VisibilityListener listener;

    public SplashRootView(@NonNull Context context) {
        super(context);
    }

    public SplashRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @CallSuper
    private void dispatchVisibility(boolean visible) {
        // Stored before the listener is called, so the view's state already matches what the
        // listener is told.
        this.visible = visible;
        if (this.listener != null) {
            this.listener.onVisibilityChanged(visible);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.listener != null) {
            this.listener.onDetached();
        }
    }

    /**
     * On N and later every aggregated change is sent, including one equal to the last value sent.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        dispatchVisibility(isVisible);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            // Runs only while the window is visible, and sends only when isShown, which also needs
            // every ancestor to be visible, differs from the last value sent.
            if (getWindowVisibility() == View.VISIBLE) {
                boolean shown = isShown();
                boolean needDispatch = visible != shown;
                if (needDispatch) {
                    dispatchVisibility(shown);
                }
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Runs only while the view is shown; the new window visibility is sent even when it
            // equals the last value sent.
            if (isShown()) {
                dispatchVisibility(visibility == View.VISIBLE);
            }
        }
    }

    private boolean isVisible() {
        return visible;
    }

    private void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);

        void onDetached();
    }
}
