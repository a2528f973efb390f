/*
 * Adds vertical swipe detection to a FrameLayout while leaving touch handling unchanged. On each
 * down the start point is saved and lastDirection cleared; on each move the offset from that start
 * decides whether to report an up swipe (1) or a down swipe (2) to the optional listener. A
 * direction is not repeated until the other one has been reported, and every event still goes
 * through normal dispatch.
 */
package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.app.jijia.novel.DebugLogUtil;

public class MyFrameLayout extends FrameLayout {
    /**
     * -1 before any report in a gesture, then 1 or 2 for the last reported direction; this is what
     * keeps a long drag from firing on every move.
     */
    int lastDirection = -1;
    float downX;
    float downY;
    private FrameSwipeListener swipeListener;

    public MyFrameLayout(@NonNull Context context) {
        super(context);
    }

    public MyFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastDirection = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                float dx = moveX - downX;
                float dy = moveY - downY;

                // Ties count as vertical. A diagonal with dx=50 and dy=70 qualifies; dx=90 and
                // dy=70 does not.
                if (Math.abs(dx) <= Math.abs(dy)) {
                    // The offset must exceed 50 px from the down point, so a drag to dy=-51
                    // reports up once, and further upward moves in the same gesture report nothing
                    // more.
                    if (lastDirection != 1 && dy < 0 && Math.abs(dy) > 50){
                        DebugLogUtil.debug("MyFrameLayout", "dispatchTouchEvent..UP");
                        if (swipeListener != null){
                            swipeListener.onSwipe(1);
                        }
                        lastDirection = 1;
                    }else if (lastDirection != 2 &&  dy > 0 && Math.abs(dy) > 50){
                        lastDirection = 2;
                        if (swipeListener != null){
                            swipeListener.onSwipe(2);
                        }
                        DebugLogUtil.debug("MyFrameLayout", "dispatchTouchEvent..DOWN");
                    }
                }
                break;
            default:
                break;
        }
        // Children receive every event regardless of swipe reporting, since nothing here returns
        // early.
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchMoveListener( FrameSwipeListener listener){
        this.swipeListener = listener;
    }

    public interface FrameSwipeListener{
        // direction: 1 = swiped up, 2 = swiped down
        void onSwipe( int direction);
    }
}
