/*
 * Supplies an AutoScrollViewPager with views for a list of PagerItems, reusing them through small
 * pools keyed by each item's getPosition value, which also serves as its view type. getView takes
 * a view from the matching pool or creates one, and recycleView returns it. ensurePools pre-fills
 * the pools when the data or the listener changes. The listener receives the whole list both when
 * it is set and on notifyDataChanged, and clearCache detaches pooled views when the pager leaves
 * the window. Subclasses supply createView and bindView.
 */
package com.ximalaya.ting.android.adsdk.view.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class RecyclingPagerAdapter<T extends AutoScrollViewPager.PagerItem> implements ILoopPagerAdapter {
    protected Context context;
    /**
     * One pool per view-type key, created on first recycle or by ensurePools.
     */
    private HashMap<Integer, ViewPool> viewPools = new HashMap<>();
    /**
     * Stored by reference, so getDataCount follows later changes to the list; notifyDataChanged is
     * what tells the pager.
     */
    private ArrayList<T> items;
    private DataChangeListener dataSetListener;

    public RecyclingPagerAdapter(Context context, ArrayList<T> items) {
        this.items = items;
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public final int getDataCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public final void clearCache() {
        // Each pooled view still attached to a parent is removed from it and its slot is cleared;
        // non-View slots are skipped.
        if (viewPools != null && viewPools.size() > 0) {
            for (Map.Entry<Integer, ViewPool> entry : viewPools.entrySet()) {
                Object[] value = entry.getValue().items;
                if (value != null) {
                    for (int index = 0; index < value.length; index++) {
                        Object object = value[index];
                        if (object != null && object instanceof View) {
                            View view = (View) object;
                            if (view != null && view.getParent() != null) {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }
                        } else {
                            continue;
                        }
                        value[index] = null;
                    }
                }
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Uses the item's getPosition value as the type, or -1 when there is no item.
        if (getItemAt(position) != null) {
            return getItemAt(position).getPosition();
        } else {
            return -1;
        }
    }

    @Override
    public final void notifyDataChanged() {
        ensurePools(); // 保证切换数据源坑位的缓存个数正确
        if (dataSetListener != null) {
            dataSetListener.onDataChanged(items);
        }
    }

    public final T getItemAt(int position) {
        if (items == null) {
            return null;
        }
        // An index outside the list throws IndexOutOfBoundsException; null comes back only when no
        // list was given or the stored item is null.
        return items.get(position);
    }


    @Override
    public final View getView(int position) {
        T item = getItemAt(position);
        if (item == null) {
            return null;
        }
        // Views are reused only within the same getPosition key, so a layout built for one type is
        // never handed to another.
        ViewPool pool = viewPools.get(item.getPosition());
        View view = null;
        if (pool != null) {
            view = pool.acquire();
        }
        if (view == null) {
            view = createView();// 缓存中没有，创建新的View
            // -1 is MATCH_PARENT, so a new page fills the pager in both directions.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        } else {
            // A pooled view may still be attached, and adding a view that has a parent to another
            // container throws, so it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        return view;
    }

    @Override
    public final void recycleView(int position, Object object) {
        // The position is a data index; the item's key selects the pool.
        T item = getItemAt(position);
        if (item == null) {
            return;
        }
        ViewPool pool = viewPools.get(item.getPosition());
        View view = null;
        if (object != null && object instanceof View) {
            view = (View) object;
        }
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view); // 如果已经被加入布局，从父布局中移除
            }
        }
        if (pool != null) {
            // release returns false once the pool holds 5 views, and the extra view is then not
            // kept.
            pool.release(view);
        } else {
            pool = new ViewPool();
            pool.release(view);

            // Example: the first recycled view for key 2 creates pool 2 and becomes its only
            // entry.
            viewPools.put(item.getPosition(), pool);
        }
    }

    @Override
    public final void setDataChangeListener(DataChangeListener dataSetListener) {
        // Pools are filled before the immediate callback, so the first pages can draw from them.
        this.dataSetListener = dataSetListener;
        ensurePools();
        if (this.dataSetListener != null) {
            this.dataSetListener.onDataChanged(items);
        }
    }

    public static final class ViewHolder {
        protected View view;

        private ViewHolder(View view) {
            this.view = view;
        }
    }

    final class ViewPool extends ObjectPool.SimplePool<View> {
        private ViewPool() {
            // Each view-type key keeps at most five spare views.
            super(5);
        }
    }

    private void setItems(ArrayList<T> items) {
        if (AdCommonUtils.listsEqual(items, this.items)) {
            return;
        }
        this.items = items;
    }

    /**
     * Adds at most one new view to a pool per item per call, up to the capacity of 5. Example:
     * items with keys [0, 0, 1] give pool 0 two views and pool 1 one view on the first call; a
     * second call brings them to four and two. An exception from createView is printed and stops
     * the fill.
     */
    private void ensurePools() {
        if (AdCommonUtils.isCollectionEmpty(items)) {
            return ;
        }

        int appropriateSize = countItemTypes();
        if (viewPools == null) {
            // The initial capacity is the number of distinct keys.
            viewPools = new HashMap<>(appropriateSize);
        }

        try {
            ViewPool pool;
            for (T item : items) {
                pool = viewPools.get(item.getPosition());
                if (pool == null) {
                    pool = new ViewPool();
                    pool.release(createView());
                    viewPools.put(item.getPosition(), pool);
                } else {
                    if (pool.size != pool.items.length) {
                        pool.release(createView());
                    }
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Counts distinct getPosition values in the list; returns 0 for an empty or null list.
     */
    private int countItemTypes() {
        int amount = 0;
        if (AdCommonUtils.isCollectionEmpty(items)) {
            return amount;
        }
        Set<Integer> viewTypes = new HashSet<>(3);
        for (T item : items) {
            viewTypes.add(item.getPosition());
        }
        return viewTypes.size();
    }
}
