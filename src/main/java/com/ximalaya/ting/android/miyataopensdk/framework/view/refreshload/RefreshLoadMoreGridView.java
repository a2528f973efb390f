/*
 * Grid view that turns the pull-to-refresh callbacks into refresh and load-more requests on one
 * IRefreshLoadMoreListener. Pulling down starts onRefresh, while reaching the last item or pulling
 * up starts onMore, guarded by isLoading and hasMore. The caller must end each request with
 * onRefreshComplete(boolean), which clears isLoading and sets whether the bottom pull stays
 * enabled.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshGridView;

public class RefreshLoadMoreGridView extends PullToRefreshGridView implements
        PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener2<GridView> {

    /**
     * Public and set true when a request starts; only onRefreshComplete(boolean) clears it, so a
     * missed call blocks every later load-more.
     */
    public boolean isLoading = false;

    private IRefreshLoadMoreListener refreshLoadMoreListener;

    /**
     * Becomes false only through onRefreshComplete(false); a pull-down refresh sets it back to
     * true.
     */
    private boolean hasMore = true;

    private void init() {
        setOnLastItemVisibleListener(this);
        setOnRefreshListener(this);
        // Starts with top pull only; bottom pull is enabled later by onRefreshComplete when there
        // is more data.
        setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        setPullToRefreshOverScrollEnabled(false);//关闭overscroll效果
        setScrollingWhileRefreshingEnabled(true);//允许刷新时滚动视图
    }

    public RefreshLoadMoreGridView(Context context) {
        super(context);
        init();
    }

    public RefreshLoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshLoadMoreGridView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        init();
    }

    public RefreshLoadMoreGridView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
        init();
    }

    /**
     * A missing adapter counts as empty, the same as an adapter with zero items.
     */
    private boolean isEmpty() {
        if (getRefreshableView().getAdapter() == null
                || getRefreshableView().getAdapter().getCount() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onLastItemVisible() {
        // Load-more is skipped on an empty grid, once the end is reached, while a request runs, or
        // with no listener.
        if (!isEmpty() && hasMore && !isLoading && refreshLoadMoreListener != null) {
            // Shows the bottom refreshing indicator before isLoading is set and the listener is
            // called.
            setRefreshing(PullToRefreshBase.Mode.PULL_FROM_END);
            isLoading = true;
            refreshLoadMoreListener.onMore();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // A fresh refresh resets paging, so load-more works again even after an earlier
        // onRefreshComplete(false).
        hasMore = true;
        isLoading = true;
        if (refreshLoadMoreListener != null) {
            refreshLoadMoreListener.onRefresh();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Pull-up goes through the same guards as scrolling to the last item, so one request runs
        // at a time.
        onLastItemVisible();
    }

    @Deprecated
    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
    }

    /**
     * Ends the indicator, then sets the mode: BOTH only when more data exists and the grid has
     * items, otherwise top pull only.
     */
    public void onRefreshComplete(boolean hasMore) {
        onRefreshComplete();
        isLoading = false;
        this.hasMore = hasMore;
        if (hasMore) {
            if (!isEmpty()) {
                setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else {
            setMode(Mode.PULL_FROM_START);
        }
    }

    public void setOnRefreshLoadMoreListener(IRefreshLoadMoreListener listener) {
        refreshLoadMoreListener = listener;
    }
}
