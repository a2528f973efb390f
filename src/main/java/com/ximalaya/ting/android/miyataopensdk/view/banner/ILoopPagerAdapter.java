/*
 * Contract for a looping pager's page source: items and view types by position, view creation,
 * binding and recycling, plus a listener told of data changes.
 */
package com.ximalaya.ting.android.miyataopensdk.view.banner;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface ILoopPagerAdapter<T> {
    int getCount();

    T getItem(int i);

    int getItemType(int i);

    View getView(int i, ViewGroup viewGroup);

    void notifyDataSetChanged();

    /**
     * Hands back the page object shown at a position so it can be reused.
     */
    void recycle(int i, Object obj);

    void release();

    void setCurrentView(View view, int i);

    void setDataChangeListener(DataChangeListener dataChangeListener);

    public interface DataChangeListener<T extends AutoScrollViewPager.IViewPagerItem> {
        void onChanged(List<T> list);
    }

    void bindData(View view, int i);

    View createView(int i, ViewGroup viewGroup);
}
