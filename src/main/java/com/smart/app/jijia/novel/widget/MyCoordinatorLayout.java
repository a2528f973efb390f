/*
 * Adds vertical swipe detection to a CoordinatorLayout without changing how it handles touches.
 * dispatchTouchEvent records the start point on each down, checks each move's offset from it, and
 * tells the optional listener about an up or down swipe. It reports a direction only when it
 * differs from the last one reported in the same gesture, then passes every event on to the normal
 * coordinator dispatch.
 */
package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.smart.app.jijia.novel.DebugLogUtil;

public class MyCoordinatorLayout extends CoordinatorLayout {
    /**
     * Last direction reported in the current gesture: -1 none, 1 up, 2 down. It is cleared on
     * every ACTION_DOWN, so each gesture can report afresh.
     */
    int lastDirection = -1;
    float downX;
    float downY;
    private CoordinatorSwipeListener swipeListener;
    public MyCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public MyCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

                // Moves that are more horizontal than vertical are ignored, which keeps sideways
                // drags from counting as swipes; equal offsets count as vertical.
                if (Math.abs(dx) <= Math.abs(dy)) {
                    // Fires once the finger is more than 50 px above the start point, measured in
                    // view pixels, not dp. A move from y=400 to y=340 gives dy=-60 and reports 1.
                    if (lastDirection != 1 && dy < 0 && Math.abs(dy) > 50){
                        DebugLogUtil.debug("MyCoordinatorLayout", "dispatchTouchEvent..UP");
                        if (swipeListener != null){
                            // The listener is called during dispatch, before the children see this
                            // move, and the event is delivered to them afterwards either way.
                            swipeListener.onSwipe(1);
                        }
                        lastDirection = 1;
                    }else if (lastDirection != 2 &&  dy > 0 && Math.abs(dy) > 50){
                        lastDirection = 2;
                        if (swipeListener != null){
                            swipeListener.onSwipe(2);
                        }
                        DebugLogUtil.debug("MyCoordinatorLayout", "dispatchTouchEvent..DOWN");
                    }
                }
                break;
            default:
                break;
        }
        // Detection never consumes or changes an event, so scrolling and behaviors inside the
        // coordinator work as usual.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The intercept and touch overrides only defer to CoordinatorLayout, keeping its default
     * handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setTouchMoveListener( CoordinatorSwipeListener listener){
        this.swipeListener = listener;
    }

    public interface CoordinatorSwipeListener{
        // direction: 1 = swiped up, 2 = swiped down
        void onSwipe(int direction);
    }
}
