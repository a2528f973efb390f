/*
 * Base FrameLayout that tracks in one flag whether it is actually visible on screen. From API 24
 * onVisibilityAggregated supplies the flag directly; on older versions it is derived from isShown
 * and the window visibility in the two change callbacks. Subclasses read the flag through
 * isViewVisible or canAttachPlayer.
 */
package com.ximalaya.ting.android.adsdk.base.video;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public abstract class BaseContainerView extends FrameLayout {
    private boolean visible = false;

    public BaseContainerView(@NonNull Context context) {
        super(context);
    }

    BaseContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    BaseContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @CallSuper
    private void setVisible(boolean isVisible) {
        visible = isVisible;
    }

    public boolean isViewVisible() {
        return visible;
    }

    /** A player is attached to the surface only while the container is visible. */
    protected boolean canAttachPlayer() {
        return visible;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        visible = isVisible;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Before API 24, updates only while the window is visible, using isShown, which also
        // checks every ancestor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && getWindowVisibility() == View.VISIBLE) {
            boolean shown = isShown();
            if (visible != shown) {
                visible = shown;
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Before API 24, once the view chain is shown, the window's own visibility decides the
        // flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && isShown()) {
            visible = visibility == View.VISIBLE;
        }
    }
}
