/*
 * Watches every touch passing through this RelativeLayout and reports vertical swipes to an
 * optional listener without consuming anything. Each down records the start point and clears
 * lastDirection. Each move compares the finger's offset from that point and fires at most once per
 * direction change. Every event is then dispatched normally to the children.
 */
package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.smart.app.jijia.novel.DebugLogUtil;

public class MainRootView extends RelativeLayout {
    /**
     * -1 means nothing reported yet in this gesture, 1 means up was last reported and 2 means
     * down; each ACTION_DOWN resets it.
     */
    int lastDirection = -1;
    float downX;
    float downY;
    private MainRootSwipeListener touchMoveListener;

    public MainRootView(Context context) {
        super(context);
    }

    public MainRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MainRootView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

                // Only moves at least as vertical as horizontal count, with ties going to
                // vertical: dx=30 and dy=-60 qualifies, while dx=80 and dy=-60 does not.
                if (Math.abs(dx) <= Math.abs(dy)) {
                    // The 50 px threshold is measured from the down point, not the previous move.
                    // A finger going 60 px up fires 1 once, and coming back to 60 px below the
                    // start fires 2.
                    if (lastDirection != 1 && dy < 0 && Math.abs(dy) > 50){
                        DebugLogUtil.debug("MyFrameLayout", "dispatchTouchEvent..UP");
                        if (touchMoveListener != null){
                            touchMoveListener.onSwipe(1);
                        }
                        lastDirection = 1;
                    }else if (lastDirection != 2 &&  dy > 0 && Math.abs(dy) > 50){
                        lastDirection = 2;
                        if (touchMoveListener != null){
                            touchMoveListener.onSwipe(2);
                        }
                        DebugLogUtil.debug("MyFrameLayout", "dispatchTouchEvent..DOWN");
                    }
                }
                break;
            default:
                break;
        }
        // The parent's dispatch still runs for every event, so children get the whole gesture
        // whether or not a swipe was reported.
        return super.dispatchTouchEvent(ev);
    }
    public void setTouchMoveListener(MainRootSwipeListener touchMoveListener){
        this.touchMoveListener = touchMoveListener;
    }

    public interface MainRootSwipeListener{
        // direction: 1 = swiped up, 2 = swiped down
        void onSwipe(int direction);
    }

}
