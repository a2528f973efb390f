/*
 * A plain View whose touch handling can be vetoed event by event through an optional
 * TouchInterceptor set with setIntercept. With no interceptor set, touches are dispatched as
 * usual.
 */
package com.ximalaya.ting.android.adsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class CanInterceptView extends View {

    private TouchInterceptor interceptor;

    public CanInterceptView(Context context) {
        super(context);
    }

    public CanInterceptView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanInterceptView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false reports the event as not consumed, without reaching onTouchEvent or any
        // touch listener. If this happens on ACTION_DOWN, the rest of that gesture is not
        // delivered to this view.
        if (interceptor != null && interceptor.shouldIntercept(ev))
            return false;
        return super.dispatchTouchEvent(ev);
    }

    public void setIntercept(TouchInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public interface TouchInterceptor {
        boolean shouldIntercept(MotionEvent event);
    }
}
