/*
 * A ViewPager that coordinates touch interception with a chosen outer ViewGroup and fans
 * page-change callbacks out to any number of IViewPager listeners. onInterceptTouchEvent toggles
 * requestDisallowInterceptTouchEvent on the outer view according to the configured mode, then
 * defers to ViewPager's own interception. Listeners are kept in a set. One internal dispatcher is
 * installed as the pager's page-change listener while that set is non-empty, and it is cleared
 * when the set empties. Most other overrides forward unchanged to ViewPager so callers holding
 * only the IViewPager interface can reach them.
 */
package com.ximalaya.ting.android.adsdk.bridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IViewPager;
import com.ximalaya.ting.httpclient.ConcurrentSet;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Set;

public class ViewPagerInScroll extends ViewPager implements IViewPager {
    private Context context;
    /**
     * Coordinates of the previous touch event, read only in horizontal mode to compute movement
     * deltas.
     */
    private int lastX;
    private int lastY;
    /**
     * Outer container that is asked not to steal the gesture; while it is null,
     * onInterceptTouchEvent skips all disallow handling.
     */
    private ViewGroup disallowInterceptView;
    /**
     * true selects direction-based release of the outer view; false holds the outer view from down
     * until up or cancel.
     */
    private boolean horizontalIntercept = false;
    /**
     * The one listener registered with ViewPager; each callback is relayed, in iteration order, to
     * every delegate in pageChangeListeners.
     */
    private final ViewPager.OnPageChangeListener pageChangeDispatcher = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageScrollStateChanged(int state) {
            if (ViewPagerInScroll.this.pageChangeListeners != null) {
                Iterator iterator = ViewPagerInScroll.this.pageChangeListeners.iterator();

                while(iterator.hasNext()) {
                    IViewPager.OnPageChangeListener listener = (IViewPager.OnPageChangeListener)iterator.next();
                    listener.onPageScrollStateChanged(state);
                }
            }

        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (ViewPagerInScroll.this.pageChangeListeners != null) {
                Iterator iterator = ViewPagerInScroll.this.pageChangeListeners.iterator();

                while(iterator.hasNext()) {
                    IViewPager.OnPageChangeListener listener = (IViewPager.OnPageChangeListener)iterator.next();
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

        }

        @Override
        public final void onPageSelected(int position) {
            if (ViewPagerInScroll.this.pageChangeListeners != null) {
                Iterator iterator = ViewPagerInScroll.this.pageChangeListeners.iterator();

                while(iterator.hasNext()) {
                    IViewPager.OnPageChangeListener listener = (IViewPager.OnPageChangeListener)iterator.next();
                    listener.onPageSelected(position);
                }
            }

        }
    };
    /**
     * Delegates reached through pageChangeDispatcher; as a Set it collapses duplicate
     * registrations of the same listener.
     */
    private final Set<IViewPager.OnPageChangeListener> pageChangeListeners = new ConcurrentSet<>();

    /**
     * Swaps ViewPager's private mScroller field by reflection so a caller-supplied Scroller drives
     * smooth page scrolling; if the lookup or assignment throws, the trace is printed and the
     * pager keeps its existing scroller.
     */
    public static void setViewPagerScroller(ViewPager viewPager, Scroller scroller) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ViewPagerInScroll(Context context) {
        super(context);
        this.context = context;
    }

    public ViewPagerInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Context getContextCompat() {
        return super.getContext();
    }

    public ViewParent getParentCompat() {
        return super.getParent();
    }

    // Asks the outer view not to intercept while this pager handles the gesture
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (this.disallowInterceptView != null) {
                int y;
                int x;
                if (this.horizontalIntercept) {
                    x = (int)ev.getX();
                    y = (int)ev.getY();
                    switch(ev.getAction()) {
                        // ACTION_DOWN: claim the gesture at once, so the outer view cannot
                        // intercept before the direction is known.
                        case 0:
                            this.disallowInterceptView.requestDisallowInterceptTouchEvent(true);
                            break;
                        // ACTION_MOVE: if the step since the last event is more vertical than
                        // horizontal, release the outer view so it can scroll. For example, deltaX
                        // 3 and deltaY 10 releases it, while deltaX 10 and deltaY 3 keeps the
                        // claim.
                        case 2:
                            int deltaX = x - this.lastX;
                            int deltaY = y - this.lastY;
                            if (Math.abs(deltaX) < Math.abs(deltaY)) {
                                this.disallowInterceptView.requestDisallowInterceptTouchEvent(false);
                            }
                    }

                    // Stored after every action, including down, so the first move is measured
                    // from the touch-down point.
                    this.lastX = x;
                    this.lastY = y;
                } else {
                    // Non-directional mode: hold the outer view on down and move, and release it
                    // on up and cancel.
                    switch(ev.getAction()) {
                        case 0:
                            this.disallowInterceptView.requestDisallowInterceptTouchEvent(true);
                            break;
                        case 1:
                            this.disallowInterceptView.requestDisallowInterceptTouchEvent(false);
                            break;
                        case 2:
                            this.disallowInterceptView.requestDisallowInterceptTouchEvent(true);
                            break;
                        case 3:
                            this.disallowInterceptView.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            super.onInterceptTouchEvent(ev);
            return false;
        }
    }

    /**
     * Resets to non-directional mode; passing null turns the interception handling off.
     */
    public void setDisallowInterceptTouchEventView(ViewGroup view) {
        this.disallowInterceptView = view;
        this.horizontalIntercept = false;
    }

    public void setDisallowInterceptTouchEventView(ViewGroup view, boolean horizontalIntercept) {
        this.disallowInterceptView = view;
        this.horizontalIntercept = horizontalIntercept;
    }

    @Override
    public PagerAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void addOnPageChangeListenerDelegate(IViewPager.OnPageChangeListener listener) {
        // A null listener is not stored, but the dispatcher is still installed whenever the set
        // already holds a delegate.
        if (listener != null) {
            this.pageChangeListeners.add(listener);
        }

        if (this.pageChangeListeners.size() > 0) {
            // setOnPageChangeListener fills ViewPager's single legacy slot, replacing whatever was
            // set there before; listeners added with addOnPageChangeListener are unaffected.
            this.setOnPageChangeListener(this.pageChangeDispatcher);
        }

    }

    @Override
    public void removeOnPageChangeListenerDelegate(IViewPager.OnPageChangeListener listener) {
        this.pageChangeListeners.remove(listener);
        // Once the last delegate is gone, the legacy slot is cleared so the dispatcher stops
        // receiving callbacks.
        if (this.pageChangeListeners.size() <= 0) {
            this.setOnPageChangeListener(null);
        }

    }

    @Override
    public int getCurrentItem() {
        return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        super.setOffscreenPageLimit(limit);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void fakeDragBy(float x) {
        super.fakeDragBy(x);
    }

    @Override
    public boolean beginFakeDrag() {
        return super.beginFakeDrag();
    }

    @Override
    public boolean isFakeDragging() {
        return super.isFakeDragging();
    }

    @Override
    public void endFakeDrag() {
        super.endFakeDrag();
    }
}
