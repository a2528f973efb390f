/*
 * Wraps a page in an inner content frame and turns a rightward horizontal drag into a translation
 * of that frame. onInterceptTouchEvent records the down point and decides when a drag starts.
 * onTouchEvent moves the frame and, on release, either finishes through the finish listener or
 * snaps back. The slide listener hears start, end or keep, and the slide and full-slide flags gate
 * the whole gesture.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Holds a page's content and lets the user close the page by swiping it to the right: from the
 * left edge, or from anywhere when full slide is on. Past a third of the width the page is
 * finished through the finish listener; otherwise it slides back.
 */
public class SlideView extends FrameLayout {

    public interface IOnFinishListener {
        boolean onFinish();
    }

    public interface SlideListener {
        void slideStart();

        void slideEnd();

        void keepFragment();
    }

    private final FrameLayout contentView;
    private final int touchSlop;
    private boolean slide = true;
    private boolean fullSlideAble;
    private IOnFinishListener onFinishListener;
    private SlideListener slideListener;
    private float downX;
    private float downY;
    private boolean dragging;

    /**
     * backgroundColor is a color resource id resolved through ContextCompat; 0 leaves the content
     * frame without a background.
     */
    public SlideView(Context context, int contentViewType, int backgroundColor) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        contentView = new FrameLayout(context);
        if (backgroundColor != 0) {
            contentView.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        }
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public void setSlide(boolean slide) {
        this.slide = slide;
    }

    public void setFullSlideAble(boolean fullSlideAble) {
        this.fullSlideAble = fullSlideAble;
    }

    public void setOnFinishListener(IOnFinishListener listener) {
        this.onFinishListener = listener;
    }

    public void setOnSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slide) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The edge zone is the left tenth of the width: on a 1080-pixel view a drag must
                // start left of x 108 unless full slide is on.
                boolean fromEdge = fullSlideAble || downX < getWidth() / 10f;
                // The move must pass the touch slop and be more than twice as wide as it is tall,
                // so a 30-pixel move right with 20 pixels of vertical drift does not start a drag.
                if (fromEdge && dx > touchSlop && dx > 2 * Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (slideListener != null) {
                        slideListener.slideStart();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no child took the down, events arrive here without passing through the intercept,
        // so it is run by hand to record the down point and detect the drag start. Returning true
        // for a down in the edge zone keeps the following moves coming to this view.
        if (!dragging) {
            boolean down = ev.getActionMasked() == MotionEvent.ACTION_DOWN;
            if (!onInterceptTouchEvent(ev)) {
                boolean canStart = slide && down && (fullSlideAble || downX < getWidth() / 10f);
                return super.onTouchEvent(ev) || canStart;
            }
        }
        // Clamped at 0, so dragging back left past the start point leaves the content at rest
        // instead of moving it left.
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                contentView.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Finishing needs a drag past a third of the width, e.g. over 360 of 1080 pixels,
                // and a listener that returns true. Otherwise the content returns to 0 and
                // keepFragment fires; on a finish the content keeps its last translation.
                boolean finished = dx > getWidth() / 3f && onFinishListener != null && onFinishListener.onFinish();
                if (!finished) {
                    contentView.setTranslationX(0);
                    if (slideListener != null) {
                        slideListener.keepFragment();
                    }
                } else if (slideListener != null) {
                    slideListener.slideEnd();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
