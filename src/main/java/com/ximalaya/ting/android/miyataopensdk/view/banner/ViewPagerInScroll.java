/*
 * Pager that tells a chosen ancestor ViewGroup whether it may intercept touches during a gesture.
 * By default it blocks interception on down and move and lifts the block on up and cancel, keeping
 * the whole gesture in the pager. In allow-parent mode it blocks on down and lifts the block once
 * a move is more vertical than horizontal, so the ancestor can take vertical scrolls. Whether the
 * pager itself intercepts is still decided by the superclass.
 */
package com.ximalaya.ting.android.miyataopensdk.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class ViewPagerInScroll extends BambooFlowViewPager {
    private boolean mAllowParentViewScrolling = false;
    private Context mContext;
    private ViewGroup mDisallowInterceptTouchEventView;
    private int mLastXIntercept;
    private int mLastYIntercept;

    public ViewPagerInScroll(Context context) {
        super(context);
        this.mContext = context;
    }

    public ViewPagerInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Without an ancestor set, events pass straight to the superclass.
        try {
            if (this.mDisallowInterceptTouchEventView != null) {
                if (this.mAllowParentViewScrolling) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE : {
                            // Compares against the previous event, not the down point. From (100,
                            // 50) to (105, 70), |5| < |20|, so the ancestor may intercept again.
                            int deltaX = x - this.mLastXIntercept;
                            if (Math.abs(deltaX) < Math.abs(y - this.mLastYIntercept)) {
                                this.mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(false);
                                break;
                            }
                            break;
                        }
                        case MotionEvent.ACTION_DOWN : {
                            this.mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(true);
                            break;
                        }

                    }
                    // Stored for every action so the next move measures only its own step.
                    this.mLastXIntercept = x;
                    this.mLastYIntercept = y;
                } else {
                    // Default mode keeps the ancestor from intercepting for the whole gesture.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP :
                            this.mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE :
                            this.mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_DOWN :
                            this.mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            this.mDisallowInterceptTouchEventView.requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
            }
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            super.onInterceptTouchEvent(event);
            return false;
        }
    }

    /**
     * This form always resets to the default, non-vertical-release mode.
     */
    public void setDisallowInterceptTouchEventView(ViewGroup disallowInterceptTouchEventView) {
        this.mDisallowInterceptTouchEventView = disallowInterceptTouchEventView;
        this.mAllowParentViewScrolling = false;
    }

    public void setDisallowInterceptTouchEventView(ViewGroup view, boolean allowParent) {
        this.mDisallowInterceptTouchEventView = view;
        this.mAllowParentViewScrolling = allowParent;
    }
}
