/*
 * Assorted view and thread helpers: waking a looper with an empty message, passing a flag to
 * scroll listeners until one consumes it, swapping a ViewPager's private scroller by reflection,
 * scrolling a ListView only when the target is off screen, and looking up first children.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewHelper {
    private static final List<ScrollListener> listeners = new ArrayList<>();

    public static void wakeLooper(Looper looper) {
        // The Handler is bound to the given looper, so the empty message with what 0 lands in that
        // looper's queue and makes it process a message; the default handleMessage does nothing
        // with it.
        Handler handler = new Handler(looper);
        handler.sendEmptyMessage(0);
    }

    public static void onToggle(boolean close) {

    }

    public static void notifyListeners(boolean valid) {
        ViewHelper.onToggle(valid);

        // Iterates over a copy, so a listener can change the shared list while the dispatch runs.
        ArrayList<ScrollListener> arrayList = new ArrayList<>(listeners);
        Iterator<ScrollListener> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            ScrollListener listener = iterator.next();
            if (listener != null) {
                // The first listener that returns true stops the dispatch, and the listeners after
                // it are not called.
                if (listener.onScroll(valid)) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    public interface ScrollListener {
        boolean onScroll(boolean valid);
    }

    /**
     * 设置viewPager的Scroller
     *
     * @param viewPager 目标ViewPager
     * @param scroller  Scroller对象
     */
    public static void setViewPagerScroller(ViewPager viewPager, Scroller scroller) {
        try {
            // Reaches the private mScroller field by name. If the field is missing or the set
            // fails, the error is printed and the pager keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);//设置mScroller为可读可写
            field.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scrollToPosition(ListView listView, int p) {
        // p is an adapter position, while list positions count header views first. With 2 headers,
        // p = 5 becomes 7, and nothing happens when 7 lies between the first and last visible
        // positions; otherwise setSelection jumps there without animation.
        int position = p + listView.getHeaderViewsCount();
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position >= start && position <= end) {
            // 已经显示了，不执行滚动动作
            return;
        }
        listView.setSelection(position);
    }

    /**
     * Returns the first child of the root's first child. The result is null when the root is null
     * or not a ViewGroup, when either level is empty, or when the first child isn't a ViewGroup.
     */
    public static View getFirstChildOfChild(View root) {
        if (root == null) {
            return null;
        }
        View child = getFirstChild(root);
        if (child == null) {
            return null;
        }

        if (child instanceof ViewGroup) {
            ViewGroup target = (ViewGroup) child;
            View destView = target.getChildAt(0);
            if (destView != null) {
                return destView;
            }
        }
        return null;
    }

    /**
     * Returns null for a null root, for a root that is not a ViewGroup, and for a ViewGroup with
     * no children.
     */
    public static View getFirstChild(View root) {
        if (root == null) {
            return null;
        } else if (root instanceof ViewGroup) {
            ViewGroup target = (ViewGroup) root;
            View destView = target.getChildAt(0);
            if (destView != null) {
                return destView;
            }
        }
        return null;
    }
}
