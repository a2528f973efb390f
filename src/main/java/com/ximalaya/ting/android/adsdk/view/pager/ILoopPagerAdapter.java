/*
 * Contract between AutoScrollViewPager and a data source. It covers the item count and items by
 * data index, views taken from and returned to a pool, and a listener told when the data changes.
 * Positions here are real data indices, not virtual pages.
 */
package com.ximalaya.ting.android.adsdk.view.pager;

import android.view.View;

import java.util.List;

public interface ILoopPagerAdapter<T> {
    // 返回数据源总数量

    int getDataCount();

    // 获取原始的数据对象

    T getItem(int position);

    // 创建View

    View createView();

    // 获取数据源模板类型
    int getItemViewType(int position);

    // 绑定数据到View中

    void bindView(View view, int position);

    // 用于获取View. 判断Pool.size，return pool.acquire()

    View getView(int position);

    // 回收View, 用于加入Pool

    void recycleView(final int position, Object object);

    // 通知更新数据, 更新pool

    void notifyDataChanged();

    void setDataChangeListener(DataChangeListener listener);

    void clearCache();

    interface DataChangeListener<T extends AutoScrollViewPager.PagerItem> {
        void onDataChanged(List<T> datas);
    }
}
