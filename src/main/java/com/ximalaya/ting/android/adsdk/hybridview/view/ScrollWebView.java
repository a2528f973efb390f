/*
 * Extends the platform WebView with scroll-listener bookkeeping, a destroy that first removes the
 * view from its parent, and a touch handler that lets ancestor views intercept again once a
 * gesture ends. Scroll listeners are kept in a lazily created list with duplicate and null checks.
 * A separate single listener can be set through the deprecated setter.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class ScrollWebView extends WebView {
    /**
     * Created on the first listener that is added; it stays null until then.
     */
    public List<ProgressController> scrollListeners;

    @Override
    public void destroy() {
        // The view is removed from its parent before super.destroy, so it is no longer in the view
        // hierarchy when it is destroyed. The cast expects the parent to be a ViewGroup.
        ViewParent parent = getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        super.destroy();
    }

    private ProgressController scrollListener;

    private void addScrollListener(ProgressController listener) {
        // Null and already registered listeners are ignored, so each listener appears at most
        // once.
        if (listener == null) {
            return;
        }

        if (scrollListeners != null && scrollListeners.contains(listener)) {
            return;
        }

        if (scrollListeners == null) {
            scrollListeners = new ArrayList<ProgressController>();
        }

        scrollListeners.add(listener);
    }

    private void removeScrollListener(ProgressController listener) {
        // Does nothing when no listener was ever added.
        if (scrollListeners != null) {
            scrollListeners.remove(listener);
        }
    }

    @Deprecated
    public void setOnScrollListener(ProgressController listener) {
        // Stored apart from scrollListeners; it holds at most one listener and is replaced on
        // every call.
        this.scrollListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (scrollListeners != null) {
            for (final ProgressController listener : scrollListeners) {
            }
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollListeners != null) {
            for (final ProgressController listener : scrollListeners) {
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rect, immediate);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passes the privateBrowsing flag through to the platform constructor. Being private, it can
     * only be reached from inside this class.
     */
    private ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr,
                         boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the finger lifts, any earlier disallow-intercept request is cleared, so parents may
        // intercept the next gesture.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(ev);
    }

}
