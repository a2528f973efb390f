/*
 * Supplies banner pages from a data list and reuses page views through one pool per view type.
 * notifyDataSetChanged, which setDataChangeListener also triggers, pre-fills the pools with views
 * from createView and then hands the list to the listener. getView takes a pooled view or creates
 * a new one, and records it by position as a weak reference. recycle detaches a page view, returns
 * it to its type's pool and forgets its position. release clears the position map and detaches and
 * empties every pooled view, while subclasses supply createView, bindData and setCurrentView.
 */
package com.ximalaya.ting.android.miyataopensdk.view.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ObjectPool;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseLoopPagerAdapter<T extends AutoScrollViewPager.IViewPagerItem> implements ILoopPagerAdapter {
    protected Context mContext;
    private ILoopPagerAdapter.DataChangeListener mDataChangeListener;
    private List<T> mDataList;

    /**
     * Keyed by the value of getViewType(), so items that share a type share one pool of
     * interchangeable views.
     */
    private ArrayMap<Integer, ItemPool> mViewCache = new ArrayMap();
    /**
     * Filled by getView and trimmed per position by recycle; weak references keep this map from
     * holding views alive on its own.
     */
    protected ArrayMap<Integer, WeakReference<View>> mViewHolderMap = new ArrayMap();

    private class ItemPool extends ObjectPool<View> {

        private ItemPool(int size) {
            super(size);
        }
    }

    public static class LoopViewHolder {
        protected View mRootView;

        public LoopViewHolder(View rootView) {
            this.mRootView = rootView;
        }
    }

    public BaseLoopPagerAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
    }

    /**
     * Counts distinct view types. For types 0, 1, 0 the set holds {0, 1}, so it returns 2; a null
     * or empty list gives 0.
     */
    private int getItemTypeCount() {
        List<T> list = this.mDataList;
        if (CommonUtil.isEmpty(list)) {
            return 0;
        }
        Set<Integer> typeSet = new HashSet(3);
        for (T item : list) {
            typeSet.add(item.getViewType());
        }
        return typeSet.size();
    }

    private void updateCacheViewPools() {
        List<T> list = this.mDataList;
        if (!CommonUtil.isEmpty(list)) {
            int typeCount = getItemTypeCount();
            int position = 0;
            if (this.mViewCache == null) {
                // Only used as an initial capacity when the map has been discarded; the field is
                // normally created at construction.
                this.mViewCache = new ArrayMap(typeCount);
            }
            try {
                // Each item adds one pre-built view to its type's pool until that pool reports
                // full. For three items of type 0 the first creates the pool with one view and the
                // next two each add one more if room remains.
                for (T item : list) {
                    ItemPool itemPool = (ItemPool) this.mViewCache.get(item.getViewType());
                    if (itemPool == null) {
                        itemPool = new ItemPool(5);
                        itemPool.release(createView(position, null));
                        this.mViewCache.put(item.getViewType(), itemPool);
                    } else if (!itemPool.isPoolFull()) {
                        itemPool.release(createView(position, null));
                    }
                    ++position;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Context getContext() {
        return this.mContext;
    }

    public int getCount() {
        List<T> list = this.mDataList;
        return list != null ? list.size() : 0;
    }

    public T getItem(int position) {
        List<T> list = this.mDataList;
        // A null list or a position outside 0..size-1 yields null rather than an index exception.
        if (list == null || position < 0 || position > list.size() - 1) {
            return null;
        }
        return this.mDataList.get(position);
    }

    public int getItemType(int position) {
        // -1 marks a position with no item.
        return getItem(position) != null ? getItem(position).getViewType() : -1;
    }

    public View getView(int pos, ViewGroup container) {
        T item = getItem(pos);
        if (item == null) {
            return null;
        }
        View itemView = null;
        ItemPool itemPool = (ItemPool) this.mViewCache.get(item.getViewType());
        if (itemPool != null) {
            itemView = (View) itemPool.acquire();
        }
        // A new view gets MATCH_PARENT in both directions when it has no layout params. A pooled
        // view may still be attached elsewhere and is detached, since a View can have only one
        // parent.
        if (itemView == null) {
            itemView = createView(pos, container);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            itemView.setLayoutParams(lp);
        } else if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
        if (this.mViewHolderMap != null) {
            this.mViewHolderMap.put(pos, new WeakReference(itemView));
        }
        return itemView;
    }

    public void notifyDataSetChanged() {
        updateCacheViewPools();
        if (this.mDataChangeListener != null) {
            this.mDataChangeListener.onChanged(this.mDataList);
        }
    }

    /**
     * Views with no item at pos are left alone; an object that is not a View reaches the pool as
     * null.
     */
    public void recycle(int pos, Object object) {
        T item = getItem(pos);
        if (item != null) {
            ItemPool itemPool = this.mViewCache.get(item.getViewType());
            View mView = null;
            if (object instanceof View) {
                mView = (View) object;
            }
            // Detach first so a view taken from the pool later can be added to a container again.
            if (mView != null && mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            if (itemPool != null) {
                itemPool.release(mView);
            } else {
                itemPool = new ItemPool(5);
                itemPool.release(mView);
                this.mViewCache.put(item.getViewType(), itemPool);
            }
            if (this.mViewHolderMap != null) {
                this.mViewHolderMap.remove(pos);
            }
        }
    }

    /**
     * Pool arrays are emptied in place through getPool, so the pools themselves stay registered
     * under their types.
     */
    public void release() {
        if (this.mViewHolderMap != null) {
            this.mViewHolderMap.clear();
        }
        if (this.mViewCache != null && this.mViewCache.size() > 0) {
            for (Map.Entry<Integer, ItemPool> entry : this.mViewCache.entrySet()) {
                Object[] itemPool = entry.getValue().getPool();
                if (itemPool != null) {
                    int index = 0;
                    for (Object object : itemPool) {
                        if (!(object == null || !(object instanceof View))) {
                            removeFromParent((View) object);
                            itemPool[index] = null;
                        }
                        index++;
                    }
                }
            }
        }
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Registering a listener refreshes the pools and reports the current list to it at once.
     */
    public void setDataChangeListener(ILoopPagerAdapter.DataChangeListener listener) {
        this.mDataChangeListener = listener;
        notifyDataSetChanged();
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged afterwards to rebuild pools and inform
     * the listener.
     */
    public void setDataList(List<T> dataList) {
        if (!CommonUtil.isSameList(dataList, this.mDataList)) {
            this.mDataList = dataList;
        }
    }
}
