package com.ximalaya.ting.android.adsdk.helper;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;

/**
 * Records where a view is touched, for the click report: the down point (raw screen pixels and as
 * a share of the view's size) and the up point. The touch is not consumed, so clicks still work.
 */
public final class ClickTouchBinder {

    private ClickTouchBinder() {
    }

    /** Told of the touch; each step does nothing unless overridden. */
    public abstract static class TouchCallback {
        public void onDownPercent(float xPercent, float yPercent) {
        }

        public void onTouchDown(AdDownUpPositionModel model) {
        }

        public void onUpPosition(AdDownUpPositionModel model) {
        }

        public void onTouchUp() {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void bindTouchListener(View view, final TouchCallback callback) {
        if (view == null || callback == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            private AdDownUpPositionModel model;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        model = new AdDownUpPositionModel((int) event.getRawX(), (int) event.getRawY());
                        // Share of the view's size: a touch at x 50 on a 200-pixel-wide view gives
                        // 0.25. A view not laid out yet has size 0 and gives 0 instead of a
                        // division by zero.
                        float xPercent = v.getWidth() > 0 ? event.getX() / v.getWidth() : 0;
                        float yPercent = v.getHeight() > 0 ? event.getY() / v.getHeight() : 0;
                        model.updateDownPercentXY(xPercent, yPercent);
                        callback.onDownPercent(xPercent, yPercent);
                        callback.onTouchDown(model);
                        break;
                    case MotionEvent.ACTION_UP:
                        // An up without a seen down is still reported, with the up point also
                        // standing in as the down point.
                        if (model == null) {
                            model = new AdDownUpPositionModel((int) event.getRawX(), (int) event.getRawY());
                        }
                        // The model is kept after the up, so a later up without a new down reuses
                        // the last down point.
                        model.updateUpXY((int) event.getRawX(), (int) event.getRawY());
                        callback.onUpPosition(model);
                        callback.onTouchUp();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the view, so its own click handling still
                // fires.
                return false;
            }
        });
    }
}
