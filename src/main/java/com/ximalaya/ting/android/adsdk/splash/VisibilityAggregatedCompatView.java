/*
 * Keeps a flag telling whether this view is actually visible, taking its ancestors and its window
 * into account. From API 24 the platform's onVisibilityAggregated sets the flag. Below that, the
 * flag is derived from isShown and the window visibility. Subclasses react by overriding
 * setAggregatedVisible and must call through to it.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class VisibilityAggregatedCompatView extends View {

    public VisibilityAggregatedCompatView(@NonNull Context context) {
        super(context);
    }

    VisibilityAggregatedCompatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    VisibilityAggregatedCompatView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean aggregatedVisible = false;

    @CallSuper
    void setAggregatedVisible(boolean isVisible) {
        // All three visibility callbacks update the flag through this method, so an override sees
        // every change.
        aggregatedVisible = isVisible;
    }

    @RequiresApi(24)
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        setAggregatedVisible(isVisible);
    }

    /**
     * <p>API 24 以下没有 onVisibilityAggregated，这里模拟聚合可见性
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Applies only while the window is visible, since isShown also checks ancestor visibility;
        // the flag is updated only when the result differs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&
                getWindowVisibility() == VISIBLE) {
            //窗口可见时，以 isShown 的结果作为聚合可见性
            boolean viewShown = isShown();
            if (aggregatedVisible != viewShown) {
                setAggregatedVisible(viewShown);
            }
        }
    }

    /**
     * <p>API 24 以下根据窗口可见性模拟聚合可见性
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&
                isShown()) {
            // Applies only when the view and its ancestors are visible, so the window's visibility
            // alone decides.
            setAggregatedVisible(visibility == VISIBLE);
        }
    }

    public boolean isAggregatedVisible() {
        return aggregatedVisible;
    }
}
