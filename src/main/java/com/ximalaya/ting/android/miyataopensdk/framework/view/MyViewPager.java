/*
 * A ViewPager whose swiping can be switched off and which yields gestures to child views that
 * report they can scroll at the touch point. With sliding disabled, both interception and touch
 * handling return false. Both also catch IllegalArgumentException from ViewPager, print it and
 * return false.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    private ScrollListener mScrollListener;

    private boolean mCanSlide = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false whatever child holds focus, so any caller checking hasFocus sees the pager as
     * unfocused.
     */
    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanSlide) {
            return false;
        }
        try {
            // The check runs for every event, not only down; when a child can scroll at (x, y),
            // the pager leaves the event to it.
            if(mScrollListener != null && mScrollListener.canChildViewScroll(ev.getX(), ev.getY())){
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager does not consume the event, so it passes back up to the
        // parent.
        if (!mCanSlide) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
    public void setScrollListener(ScrollListener listener){
        mScrollListener = listener;
    }

    public void setCanSlide(boolean canSlide){
        mCanSlide = canSlide;
    }

    /**
     * Takes the event's coordinates relative to the pager, as given by MotionEvent.getX and getY.
     */
    public interface ScrollListener{
        boolean canChildViewScroll(float x,float y);
    }
}
