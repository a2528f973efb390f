/*
 * Stacks a loading header above an AbsListView inside a vertical LinearLayout and hides the header
 * with negative top padding. The intercept decides when a downward drag at the list top starts.
 * onTouchEvent then scrolls this layout by half the finger distance, moves the header through the
 * pull and release states, and on release either starts a refresh and calls the listener or
 * resets. The list's scroll listener is wrapped so that the last-item callback fires once per
 * scroll while the caller's own scroll listener still gets every event.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.internal.LoadingLayout;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.internal.XmLoadingLayout;

/**
 * A list that refreshes when it is pulled down from its top, and reports when its last item comes
 * into view so that the next page can be loaded.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        /**
         * Only PULL_FROM_START and BOTH let the pull gesture run; every other mode turns it off.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    public enum State {
        /**
         * A pull moves between PULL_TO_REFRESH and RELEASE_TO_REFRESH. A release goes to
         * REFRESHING or back to RESET, and setRefreshing uses MANUAL_REFRESHING.
         */
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public interface OnRefreshListener<V extends AbsListView> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * The finger distance is divided by this, so a 200-pixel pull moves the header 100 pixels.
     */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * The mode of the current refresh; callRefreshListener reads it to choose between the two
     * OnRefreshListener2 methods.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mScrollingWhileRefreshingEnabled;
    private boolean mOverScrollEnabled = true;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private AbsListView.OnScrollListener mOnScrollListener;
    /**
     * Whether the last rows were visible on the previous onScroll, so that the callback fires only
     * on the change from hidden to visible.
     */
    private boolean mLastItemVisible;
    /**
     * Marks that onScroll already notified during the current scroll, which suppresses the
     * notification at idle.
     */
    private boolean mLastItemNotified;
    private final int mTouchSlop;
    private float mInitialY;
    private float mInitialX;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle covers what onScroll skips: the list stops with the last rows visible and
                // no notification made in this scroll. An example is a list that fits on screen
                // entirely, which only ever notifies here.
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && !mLastItemNotified && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                // A fling keeps the mark, so the idle that ends the same scroll does not notify again.
                if (scrollState != SCROLL_STATE_FLING) {
                    mLastItemNotified = false;
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts as visible once the window reaches the second-to-last item: with first
                // 10, 9 visible and 20 in total, 19 >= 19.
                boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                // Fires only on the change from not visible to visible, and only when the list is
                // longer than what is shown; shorter lists are left to the idle branch.
                if (lastVisible && !mLastItemVisible && visibleItemCount < totalItemCount && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                    mLastItemNotified = true;
                }
                mLastItemVisible = lastVisible;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        // Header first, list second: the header is laid out above the list and kept out of sight
        // by the negative top padding set in onSizeChanged.
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, null);
        addView(mHeaderLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 holds only until onMeasure pins the list to the full height.
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context);
        setMode(mode);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        this(context, mode);
    }

    /**
     * Runs inside this class's constructor, so an override must not rely on the subclass's own
     * fields, which are not yet assigned.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Also called from the constructor, with null attrs, so the same rule about subclass fields
     * applies to overrides.
     */
    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new XmLoadingLayout(context, mode, Orientation.VERTICAL, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the header sits above the top edge until it is pulled into view
        setPadding(getPaddingLeft(), -getHeaderSize(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the list keeps the whole height; the header only adds to it above the top
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED spec carries no usable size, so the layout params are left as they were.
        // The change persists in the list's params, so such a pass keeps the last pinned height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            LayoutParams lp = (LayoutParams) mRefreshableView.getLayoutParams();
            lp.height = height;
            lp.weight = 0;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    /**
     * Returns the same header object as getHeaderLayout.
     */
    public LoadingLayout getLoadingLayoutProxy() {
        return mHeaderLayout;
    }

    protected int getHeaderSize() {
        // Before the first measure the measured height is 0, so the header's content size is used
        // instead.
        return mHeaderLayout.getMeasuredHeight() > 0 ? mHeaderLayout.getMeasuredHeight() : mHeaderLayout.getContentSize();
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        // null maps to DISABLED, which turns the pull gesture off.
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    /**
     * Setting one kind of refresh listener clears the other, so at most one is held.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) mRefreshableView).setAdapter(adapter);
    }

    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    /** Shows the header as refreshing and tells the listener, as a pull would. */
    public final void setRefreshing() {
        setRefreshing(Mode.PULL_FROM_START);
    }

    /**
     * Ignored while a refresh is running. Only PULL_FROM_START shows and scrolls the header,
     * though any mode is kept in mCurrentMode. Only the header and state change;
     * callRefreshListener is not reached from this path.
     */
    public final void setRefreshing(Mode mode) {
        if (isRefreshing()) {
            return;
        }
        mCurrentMode = mode;
        mState = State.MANUAL_REFRESHING;
        if (mode == Mode.PULL_FROM_START) {
            mHeaderLayout.refreshing();
            // Scrolling to minus the header height brings the hidden header fully into view and
            // holds it there while refreshing.
            scrollTo(0, -getHeaderSize());
        }
    }

    /**
     * Ends either kind of refresh and also cancels a pull in progress; a release short of the
     * threshold comes here too.
     */
    public void onRefreshComplete() {
        mState = State.RESET;
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        scrollTo(0, 0);
    }

    /**
     * Ready when the list is empty, or when its first item is shown with its top at or below the
     * list's top edge. It is not ready while row 0 is scrolled 5 pixels up (top -5).
     */
    private boolean isReadyForPullStart() {
        if (mRefreshableView.getCount() == 0) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        return first == null || first.getTop() >= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When scrolling during a refresh is allowed, every touch goes straight to the list.
        if (!mMode.permitsPullFromStart() || (isRefreshing() && mScrollingWhileRefreshingEnabled)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mInitialX = event.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Without that option, any move during a refresh is taken from the list, so the
                // list cannot scroll.
                if (isRefreshing()) {
                    return true;
                }
                float dy = event.getY() - mInitialY;
                // A pull needs the slop, a mostly downward move and a list at its top: 20 pixels
                // down with 5 sideways at a slop of 16 starts one.
                if (dy > mTouchSlop && dy > Math.abs(event.getX() - mInitialX) && isReadyForPullStart()) {
                    mIsBeingDragged = true;
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullFromStart()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                // Records only the start height; mIsBeingDragged is left as the intercept set it.
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // A 240-pixel drag gives an offset of 120; moving back above the start point
                    // clamps it at 0.
                    int offset = Math.round(Math.max(0, event.getY() - mInitialY) / FRICTION);
                    scrollTo(0, -offset);
                    // At least 1, so the fraction passed to onPull never divides by zero. With a
                    // 100-pixel header, an offset of 120 gives 1.2 and switches to
                    // RELEASE_TO_REFRESH.
                    int headerSize = Math.max(1, getHeaderSize());
                    mHeaderLayout.onPull(offset / (float) headerSize);
                    // The state checks make the header's release and pull calls fire once per
                    // crossing, not on every move.
                    if (offset >= headerSize && mState != State.RELEASE_TO_REFRESH) {
                        mState = State.RELEASE_TO_REFRESH;
                        mHeaderLayout.releaseToRefresh();
                    } else if (offset < headerSize && mState != State.PULL_TO_REFRESH) {
                        mState = State.PULL_TO_REFRESH;
                        mHeaderLayout.pullToRefresh();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only a release past the threshold refreshes; the header then stays open at
                    // full height until onRefreshComplete.
                    if (mState == State.RELEASE_TO_REFRESH) {
                        mState = State.REFRESHING;
                        mCurrentMode = Mode.PULL_FROM_START;
                        mHeaderLayout.refreshing();
                        scrollTo(0, -getHeaderSize());
                        callRefreshListener();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Calls whichever listener was set last, since each setter clears the other.
     * OnRefreshListener2 gets the pull-down call unless the current mode is PULL_FROM_END.
     */
    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }
}
