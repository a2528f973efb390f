package com.ximalaya.ting.android.miyataopensdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list inside a vertical one: while it is touched it asks the given outer view not to
 * take the gesture.
 */
public class RecyclerViewCanDisallowIntercept extends RecyclerView {
    private ViewGroup disallowView;

    public RecyclerViewCanDisallowIntercept(Context context) {
        super(context);
    }

    public RecyclerViewCanDisallowIntercept(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisallowInterceptTouchEventView(ViewGroup view) {
        disallowView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disallowView != null) {
            int action = ev.getActionMasked();
            // Every event except up and cancel tells the outer view not to intercept. Up or cancel
            // lifts that, so the outer view can take the next gesture. It is set before super
            // dispatches, so it already holds while this list handles the event.
            disallowView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
