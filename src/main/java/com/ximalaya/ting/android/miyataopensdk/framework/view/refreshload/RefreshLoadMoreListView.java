/*
 * Extends a pull-to-refresh ListView with a load-more footer, an optional pinned copy of part of a
 * list header, and several scroll notification channels. Pulling down and reaching the last item
 * (or tapping the footer) both forward to one IRefreshLoadMoreListener. The caller reports back
 * through onRefreshComplete(boolean), setHasMore or finishLoadingMore, which update the shared
 * hasMore and isLoadingMore flags and the footer's spinner and text. A single scroll listener
 * installed in init fans events out to registered listeners and estimates the content scroll
 * offset. Inside a tagged ViewPager it also broadcasts that offset locally, and scrollTo recolors
 * the refresh header from a color source found on attach.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshListView;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.internal.IRefreshPullProportion;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.internal.LoadingLayout;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.internal.XmLoadingLayout;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RefreshLoadMoreListView extends PullToRefreshListView
		implements PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		IRefreshPullProportion {
	/**
	 * 加载更多的listener
	 */
	private IRefreshLoadMoreListener refreshLoadMoreListener;
	/**
	 * 是否在加载更多
	 */
	public boolean isLoadingMore = false;
	/**
	 * 是否还有更多
	 */
	private boolean hasMore = true;

	/**
	 * 底部的布局
	 */
	private View footerView;
	/**
	 * 底部布局中的loading TextView
	 */
	private TextView footerLoadingTV;
	/**
	 * 底部布局中的加载动画
	 */
	private ProgressBar footerLoadingBar;
	/**
	 * 底部布局中的分割线
	 */
	private View footerLeftDivider;
	private View footerRightDivider;

	/**
	 * Color source looked up by id when the view is attached; scrollTo reads its visibility and
	 * background color to pick the refresh header color.
	 */
	private IViewGetColor mIViewGetColor;

	/**
	 * Set by checkIsInHomePagerList or setSendScrollListener; it gates both the local scroll
	 * broadcast in init's listener and the header recoloring in scrollTo.
	 */
	private boolean isSendScrollListener = false;

	//自定义header
	private View headView;
	//不隐藏的自定义header
	private View floatView;
	//不隐藏的自定义header克隆
	private View cloneFloatView;

	/**
	 * When true, the float header test in buildFloatHeader shows the clone only after the header
	 * has scrolled 44dp further up.
	 */
	private boolean isShow;

	private OnScrollDirectionListener mScrollDirectionListener;
	private OnCloneFloatVisibilityChangedCallback callback;
	private Context context;

	/**
	 * Last color pushed to the loading layouts; setAllHeaderViewColor compares against it to skip
	 * repeated pushes of the same value.
	 */
	private int lastColor = BaseFragmentActivity.sStatusBarTextColor ? 0xFFCFCFCF : 0xFF000000;

	/**
	 * Pixel height of 40dp up to which every change of the estimated scroll offset is broadcast;
	 * it is static and reassigned by each instance's init, so all instances share the latest
	 * value.
	 */
	public static int MAX_SEND_BROAD_H;

	public static final String SCROLL_CHANGE_LISTENER_ACTION = "scroll_change_listener_action";
	public static final String SCROLL_CHANGE_DATA = "scroll_change_data";

	/**
	 * Created as a CopyOnWriteArrayList in addOnScrollChangeListener, so a listener may add or
	 * remove listeners while scrollTo iterates it.
	 */
	private List<OnScrollChangeListener> mOnScrollChangeListeners;
	private List<OnScrollListener> mOnScrollListeners;
	private IScrollHeight mScrollHeightListener;

	private List<IScrollHeight> mScrollHeightListenerList = new ArrayList<>();
	private int allHeaderViewColor = BaseFragmentActivity.sStatusBarTextColor ? 0xFFCFCFCF : 0xFF000000;

	/**
	 * Lazily creates the list and ignores a listener already present, so each listener gets one
	 * callback per event from the dispatcher installed in init.
	 */
	public void addOnScrollListener(OnScrollListener listener) {
		if (mOnScrollListeners == null) {
			mOnScrollListeners = new ArrayList<OnScrollListener>();
		}

		if (!mOnScrollListeners.contains(listener)) {
			mOnScrollListeners.add(listener);
		}
	}
	public void removeOnScrollListener(OnScrollListener listener) {
		if (mOnScrollListeners != null) {
			mOnScrollListeners.remove(listener);
		}
	}
	public void clearOnScrollListeners() {
		if (mOnScrollListeners != null) {
			mOnScrollListeners.clear();
		}
	}


	/**
	 * 是否禁多次连续刷新
	 */
	private boolean mOpenRefreshMinInterval;
	/**
	 * 用于值记录上次刷新时间
	 */
	private long mLastRefreshTime;
	/**
	 * 刷新之间的最小间隔
	 */
	private long mRefreshMinInterval = 800L;

	/**
	 * Pending retry posted by onRefreshComplete(boolean); kept so a newer call can remove the
	 * older one before posting its own.
	 */
	private Runnable mRefreshStateDelayResetRunnable;

	private IRefreshPullProportion mRefreshPullProportion;


	public void setRefreshMinIntervalState(boolean opened) {
		mOpenRefreshMinInterval = opened;
	}

	/**
	 * True while less than mRefreshMinInterval (800ms by default) has passed since onRefresh
	 * recorded mLastRefreshTime.
	 */
	private boolean tooShort() {
		return System.currentTimeMillis() - mLastRefreshTime < mRefreshMinInterval;
	}

	private void clearRefreshStateDelayResetRunnable() {
		removeCallbacks(mRefreshStateDelayResetRunnable);
		mRefreshStateDelayResetRunnable = null;
	}

	public void onRefreshComplete(boolean hasMore) {

		// With the interval guard on, a refresh that finishes too soon is retried every half
		// interval. Example: refresh starts at 0ms, completion arrives at 300ms, retries at 700ms
		// (still short) and 1100ms, where it finally completes.
		if (mOpenRefreshMinInterval && tooShort() && isRefreshing()) {
			clearRefreshStateDelayResetRunnable();
			postDelayed(mRefreshStateDelayResetRunnable = () -> onRefreshComplete(hasMore), mRefreshMinInterval / 2L);
			return;
		}

		// Drops any retry still queued so a stale one cannot complete a later refresh.
		if (mOpenRefreshMinInterval) {
			clearRefreshStateDelayResetRunnable();
		}
		super.onRefreshComplete();
		setHasMore(hasMore);
	}

	public void setRefreshPullProportion(IRefreshPullProportion refreshPullProportion) {
		mRefreshPullProportion = refreshPullProportion;
	}

	public RefreshLoadMoreListView(Context context) {
		super(context);
		this.context = context;
		init();
	}


	public RefreshLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init();
	}


	public RefreshLoadMoreListView(Context context, Mode mode) {
		super(context, mode);
		this.context = context;
		init();
	}

	/**
	 * This constructor stores context for the float header code, like the other constructors.
	 */
	public RefreshLoadMoreListView(Context context, Mode mode, AnimationStyle animStyle) {
		// Stores the context because the float header code reads the status bar height and dip
		// sizes from it.
		super(context, mode, animStyle);
		this.context = context;
		init();
	}


	private boolean isEmpty() {
		// The adapter count includes header and footer views, so only data rows count. Example:
		// one header, this footer and no data give 2 - 1 - 1 = 0, which is empty.
		return getRefreshableView().getAdapter() == null
				|| getRefreshableView().getAdapter().getCount() - getRefreshableView().getHeaderViewsCount()
				- getRefreshableView().getFooterViewsCount() <= 0;
	}

	protected void init() {
		// The footer children must be looked up before resetState, which changes their visibility.
		footerView = View.inflate(getContext(), R.layout.framework_view_footer_refresh, null);
		footerLoadingBar = footerView.findViewById(R.id.ui_footer_loading_bar);
		footerLoadingTV = footerView.findViewById(R.id.ui_footer_loading_tv);
		footerLeftDivider = footerView.findViewById(R.id.ui_divider_left);
		footerRightDivider = footerView.findViewById(R.id.ui_divider_right);

		getRefreshableView().addFooterView(footerView);
		// This view listens to its own base class for last-item and refresh events and relays them
		// to refreshLoadMoreListener.
		setOnLastItemVisibleListener(RefreshLoadMoreListView.this);
		setOnRefreshListener(RefreshLoadMoreListView.this);
		this.setPullToRefreshOverScrollEnabled(false);

		footerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the footer retries loading more through the same guarded path as
				// scrolling to the end.
				onLastItemVisible();
			}
		});
		resetState();
		MAX_SEND_BROAD_H = ScreenUtil.dip2px(getContext(), 40.0f);
		// Calls super because the overridden setOnScrollListener only adds to mOnScrollListeners;
		// this listener is the dispatcher that feeds that list.
		super.setOnScrollListener(new OnScrollListener() {
			private SparseArray recordSp = new SparseArray(0);

			private int mCurrentFirstVisibleItem = 0;

			// Sums the recorded heights of all positions above the first visible one and subtracts
			// its top. Example: heights 200 and 150 at positions 0 and 1, position 2 first with
			// top -30, gives 200 + 150 + 30 = 380. Unrecorded positions count as 0.
			private int getScrollY() {
				int height = 0;
				for (int i = 0; i < mCurrentFirstVisibleItem; i++) {
					ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
					if (itemRecod != null) {
						height += itemRecod.height;
					}
				}
				ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentFirstVisibleItem);
				if (itemRecod == null) {
					itemRecod = new ItemRecod();
				}
				return height - itemRecod.top;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Registered listeners are called first, before the offset estimate, so they still
				// run when the broadcast step returns early.
				if (mOnScrollListeners != null) {
					for (OnScrollListener mOnScrollListener : mOnScrollListeners) {
						mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
				mCurrentFirstVisibleItem = firstVisibleItem;
				View firstView = view.getChildAt(0);
				if (null != firstView) {
					// A record is refreshed only for the position that is currently first, so
					// skipping rows quickly leaves gaps that getScrollY treats as zero height.
					ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
					if (null == itemRecord) {
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					recordSp.append(firstVisibleItem, itemRecord);

					int h = getScrollY();
					if (mScrollHeightListener != null) {
						mScrollHeightListener.onScrollHeightChange(h);
					}

					for (IScrollHeight scrollHeight : mScrollHeightListenerList) {
						scrollHeight.onScrollHeightChange(h);
					}

					if (isSendScrollListener && !isInScrollViewInside) {
						// Repeated offsets are dropped, so nothing below runs unless the estimate
						// changed.
						if (lastScrollHeight != h) {
							lastScrollHeight = h;
						} else {
							return;
						}

						// Below the threshold every change is broadcast and the latch is cleared.
						// Above it only the first change is sent. Example: 100px sends, 200px
						// sends and latches, 250px is skipped, and 90px sends and clears the latch
						// again.
						if (h <= MAX_SEND_BROAD_H) {
							lastSendValue = false;
							sendScrollChangeData(h);
						}
						else if (!lastSendValue) {
							sendScrollChangeData(h);
							// The latch is set only in the RESET state, so while a refresh is
							// pulled or running every offset above the threshold keeps being sent.
							if (getState() == PullToRefreshBase.State.RESET) {
								lastSendValue = true;
							}
						}
					}
				}
			}

			private int lastScrollHeight = 0;
			private boolean lastSendValue;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListeners != null) {
					for (OnScrollListener mOnScrollListener : mOnScrollListeners) {
						mOnScrollListener.onScrollStateChanged(view, scrollState);
					}
				}
			}

		});

	}

	private void sendScrollChangeData(int h) {
		// Sends the offset in pixels under SCROLL_CHANGE_DATA through LocalBroadcastManager, so
		// only receivers in this app's process registered for the action get it.
		Intent intent = new Intent(SCROLL_CHANGE_LISTENER_ACTION);
		intent.putExtra(SCROLL_CHANGE_DATA, h);
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}

	/**
	 * Last measured height and top of the child seen at one adapter position, stored in recordSp
	 * keyed by that position.
	 */
	class ItemRecod {
		int height = 0;
		int top = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While intercept is set, this view consumes every touch here and in
		// onInterceptTouchEvent, so neither the list nor its children react.
		if (intercept)
			return true;
		return super.onTouchEvent(event);
	}

	private boolean intercept = false;
	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (intercept)
			return true;
		return super.onInterceptTouchEvent(event);
	}

	public View getFooterView() {
		return footerView;
	}

	public void resetState() {
		// Only pull-from-start refresh is enabled; loading more is driven by the footer, not by
		// pulling from the end.
		setMode(Mode.PULL_FROM_START);

		footerLoadingBar.setVisibility(View.GONE);
		footerLoadingTV.setVisibility(View.GONE);
	}


	/**
	 * 设置FooterView的背景颜色 ...
	 */
	public void setFooterViewColor(int color) {
		if (footerView != null) {
			footerView.setBackgroundColor(color);
		}
	}

	/**
	 * footer Clickable
	 */
	public void setFooterViewClickListener(View.OnClickListener l) {
		footerView.setOnClickListener(l);
	}
	
	public void setSecondFlooding(boolean secondFlooding){
		this.isSecondFlooding = secondFlooding;
	}
	

	public void setFooterViewVisible(int visible) {
		if (footerView != null) {
			// Footer dividers are turned off whenever this is called, whatever visibility is
			// passed.
			getRefreshableView().setFooterDividersEnabled(false);
			footerView.setVisibility(visible);
		}
	}

	public void setHasMoreOnly(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setHasMore(boolean hasMore) {
		// Clears isLoadingMore through finishLoadingMore; if more pages remain it then shows the
		// load-more prompt, otherwise finishLoadingMore's blank or empty text stays.
		this.hasMore = hasMore;
		finishLoadingMore();
		if (hasMore) {
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setVisibility(View.VISIBLE);
			footerLoadingTV.setText(R.string.framework_ui_load_more);
		}
	}

	public void setHasMoreNoFooterView(boolean hasMore) {
		// Same as setHasMore, but when nothing remains both the spinner and the text are hidden.
		this.hasMore = hasMore;
		finishLoadingMore();
		if (hasMore) {
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setVisibility(View.VISIBLE);
			footerLoadingTV.setText(R.string.framework_ui_load_more);
		} else {
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setVisibility(View.GONE);
		}

	}

	public boolean getHasMore() {
		return hasMore;
	}

	public void startLoadingMore() {
		isLoadingMore = true;
		footerLoadingBar.setVisibility(View.VISIBLE);
		footerLoadingTV.setVisibility(View.VISIBLE);
		footerLoadingTV.setText(R.string.framework_ui_loading_more);
	}

	public void finishLoadingMore() {
		// With no more pages the text is blanked. An empty list then overrides that with the
		// no-data text, so an empty list shows it even while hasMore is true.
		isLoadingMore = false;
		if (!hasMore) {
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setVisibility(View.VISIBLE);
			footerLoadingTV.setText("");
		}
		if (isEmpty()) {
			footerLoadingBar.setVisibility(View.GONE);
			footerLoadingTV.setVisibility(View.VISIBLE);
			footerLoadingTV.setText(R.string.framework_ui_loading_none);
		}
	}


	public void setFootViewText(int resId) {
		// This overload also clears isLoadingMore so loading more can start again; the String
		// overload leaves the flag untouched.
		isLoadingMore = false;
		footerLoadingBar.setVisibility(View.GONE);
		footerLoadingTV.setVisibility(View.VISIBLE);
		footerLoadingTV.setText(resId);
	}
	public void setFootViewText(String text){
		footerLoadingBar.setVisibility(View.GONE);
		footerLoadingTV.setVisibility(View.VISIBLE);
		footerLoadingTV.setText(text);
	}

	public void setFooterTextViewColor(int color) {
		if (footerLoadingTV != null) {
			footerLoadingTV.setTextColor(color);
		}
	}

	public void setFooterDivider(boolean show) {
		// INVISIBLE rather than GONE keeps the space the dividers take, so the footer text does
		// not shift.
		footerLeftDivider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		footerRightDivider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 展示加载更多的UI 并且开始加载更多
	 */
	@Override
	public void onLastItemVisible() {
		// Requests a page only for a non-empty list that has more data and no page request already
		// running, so repeated last-item events or taps send one onMore until the caller finishes
		// it.
		if (!isEmpty()
				&& hasMore && isLoadingMore == false
				&& refreshLoadMoreListener != null) {
			startLoadingMore();
			refreshLoadMoreListener.onMore();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The start time feeds tooShort, which onRefreshComplete(boolean) uses to hold the refresh
		// state open.
		if (mOpenRefreshMinInterval) {
			mLastRefreshTime = System.currentTimeMillis();
		}
		// A refresh starts from the first page, so the more-data flag is reset and any page load
		// in progress is treated as abandoned.
		hasMore = true;
		isLoadingMore = false;
		if (refreshLoadMoreListener != null) {
			refreshLoadMoreListener.onRefresh();
		}
	}


	public void setOnRefreshLoadMoreListener(
			IRefreshLoadMoreListener refreshLoadMoreListener) {
		this.refreshLoadMoreListener = refreshLoadMoreListener;
	}


	@Override
	public void onRefreshComplete() {
		// Unlike onRefreshComplete(boolean) this ignores the min-interval guard and leaves hasMore
		// and the footer as they are.
		super.onRefreshComplete();
		isLoadingMore = false;
	}


	//设置是否显示播放器浮层
	public void setIsShowLastSoundInfo(boolean isShow){
		this.isShow = isShow;
	}

	public void setPaddingForStatusBar(boolean show){
		this.show = show;
	}

	private boolean show;

	public int getMyHeaderSize() {
		return super.getHeaderSize();
	}

	public View buildFloatHeader(View header, int floatViewId, int floatCloneViewId, RelativeLayout parent){

		// Adds the header to the list and the inflated clone to the given parent, then starts with
		// the clone hidden and the original float section shown.
		getRefreshableView().addHeaderView(header);
		cloneFloatView = LayoutInflater.from(getContext()).inflate(floatCloneViewId, null, false);
		headView = header;
		floatView = header.findViewById(floatViewId);

		if (floatView == null){
			Logger2.log("未找到浮层节点");
		}

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		parent.addView(cloneFloatView, params);

		// Goes through the override, so this listener joins mOnScrollListeners and is driven by
		// the dispatcher from init.
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (cloneFloatView == null || floatView == null){
					return;
				}
				// When the float section fills the whole header, the header being first is the
				// only test.
				if (headView.getHeight() == floatView.getHeight()){
					if (firstVisibleItem == 0) {
						hideCloneFloatView();
					} else {
						showCloneFloatView();
					}
					return;
				}
				int diff;
				int statusbarHeight = 0;

				if (Build.VERSION.SDK_INT > 18 && show){
					statusbarHeight = ScreenUtil.getStatusBarHeight(context);
				}

				// The clone is shown once the header's bottom, less the status bar, has moved
				// above the float section's height. Example: height 600, top -520, float 100, no
				// status bar: 600 - 520 - 100 = -20, below 0, so the clone shows.
				diff = headView.getHeight() + headView.getTop() - statusbarHeight - floatView.getHeight();
				int offset = 0;
				if (isShow){
					offset = -ScreenUtil.dip2px(context, 44.0f);
				}
				if (diff < offset) {
					showCloneFloatView();
				}else{
					hideCloneFloatView();
				}
			}
		});

		hideCloneFloatView();
		return cloneFloatView;
	}

	public void showCloneFloatView(){

		if (cloneFloatView != null && floatView != null){
			// Original and clone are switched together so only one copy of the float section is
			// visible.
			floatView.setVisibility(View.GONE);
			cloneFloatView.setVisibility(View.VISIBLE);
			// The status bar padding mirrors the statusbarHeight subtraction in buildFloatHeader's
			// scroll test.
			if (Build.VERSION.SDK_INT > 18 && show){
				cloneFloatView.setPadding(0, ScreenUtil.getStatusBarHeight(context), 0, 0);
			}
			if (callback != null){
				callback.OnCloneFloatVisibilityChanged(cloneFloatView, View.VISIBLE);
			}
		}

	}

	private void hideCloneFloatView(){

		if (cloneFloatView != null && floatView != null){
			floatView.setVisibility(View.VISIBLE);
			cloneFloatView.setVisibility(View.GONE);
			if (callback != null){
				callback.OnCloneFloatVisibilityChanged(cloneFloatView, View.GONE);
			}
		}
	}

	public void setOnCloneFloatViewVisibilityChangedCallback(OnCloneFloatVisibilityChangedCallback callback){
		this.callback = callback;
	}

	public interface OnCloneFloatVisibilityChangedCallback{
		void OnCloneFloatVisibilityChanged(View cloneFloatView, int visibility);
	}

	public void setCloneFloatViewBackground(Drawable drawable){
		if (cloneFloatView != null){
			cloneFloatView.setBackgroundDrawable(drawable);
		}
	}

	public void setCloneFloatViewBackgroundDefualt(){
		if (cloneFloatView != null){
			cloneFloatView.setBackgroundResource(R.color.framework_transparent_gray);
		}
	}

	public interface OnScrollDirectionListener {
		int UP = 0;
		int DOWN = 1;

		void onDragDirectionChanged(int dir);
	}

	public void setOnScrollDirectionListener(OnScrollDirectionListener scrollDirectionListener) {
		mScrollDirectionListener = scrollDirectionListener;
	}

	int mLastTouchY;
	int mLastTouchX;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// mLastTouchY is set only on ACTION_DOWN, so the direction is measured from where the
		// finger went down, not from the previous move.
		int y = (int) ev.getY();
		int x = (int) ev.getX();
		boolean result = true;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastTouchY = y;
				mLastTouchX = x;
				break;

			case MotionEvent.ACTION_MOVE:
				int dy = mLastTouchY - y;
				int dx = mLastTouchX - x;
				if (mScrollDirectionListener != null) {
					// Reports a direction only for moves of more than 8px that are more vertical
					// than horizontal; dy is positive when the finger moved up, which is reported
					// as UP.
					if ((Math.abs(dy) > 8 && Math.abs(dy) > Math.abs(dx))) {
						if (dy >= 0) {
							mScrollDirectionListener.onDragDirectionChanged(OnScrollDirectionListener.UP);
						} else {
							mScrollDirectionListener.onDragDirectionChanged(OnScrollDirectionListener.DOWN);
						}
					}
				}
				break;
			default:
				break;
		}
		// An exception from the base dispatch is printed and swallowed, and the event is then
		// reported as handled.
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The color source is first looked up from the window's root; checkIsInHomePagerList may
		// then replace it with one near a tagged pager.
		View root = getRootView();
		if (root != null) {
			View topBgView = root.findViewById(R.id.framework_tab_top_bg);
			if (topBgView instanceof IViewGetColor) {
				mIViewGetColor = (IViewGetColor) topBgView;
			}
		}
		checkIsInHomePagerList();
	}

	private void checkIsInHomePagerList() {
		ViewParent parent = this;
		// Walks up the ancestors and stops at the first ViewPager carrying either tag; untagged
		// pagers are passed over.
		while (parent instanceof View) {
			parent = parent.getParent();

			if (parent instanceof ViewPager) {
				ViewPager viewPager = (ViewPager) parent;
				Object tag = viewPager.getTag(R.id.framework_home_page_view_pager);
				if (tag instanceof Boolean && (Boolean) tag) {
					isSendScrollListener = true;
					break;
				}

				tag = viewPager.getTag(R.id.host_vip_tab_viewage);
				if (tag instanceof Boolean && (Boolean) tag) {
					// The replacement color source is looked up under the pager's own parent, not
					// from the window root.
					if (parent.getParent() instanceof View) {
						View root = (View) parent.getParent();
						View topBgView = root.findViewById(R.id.host_vip_tab_top_bg);
						if (topBgView instanceof IViewGetColor) {
							mIViewGetColor = (IViewGetColor) topBgView;
						}
					}
					break;
				}
			}
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Scroll-change listeners are notified for every scrollTo call, including the offsets the
		// pull-to-refresh base applies while pulling.
		super.scrollTo(x, y);

		if (mOnScrollChangeListeners != null) {
			for (OnScrollChangeListener listener : mOnScrollChangeListeners) {
				listener.onScrollChange(this, x, y);
			}
		}

		if (isSendScrollListener && mIViewGetColor != null && !isSecondFlooding) {
			int visble = mIViewGetColor.getVisable();
			if (visble == View.VISIBLE) {
				int color = 0xff000000;
				// With the color source visible the header is black unless its background is
				// neither transparent nor white, which gives white; with it hidden the default
				// status bar based color is used.
				if (mIViewGetColor.getBgColor() != Color.TRANSPARENT && mIViewGetColor.getBgColor() != Color.WHITE) {
					color = Color.WHITE;
				}
				setAllHeaderViewColor(color);
			} else {
				setAllHeaderViewColor(BaseFragmentActivity.sStatusBarTextColor ? 0xFFCFCFCF : 0xFF000000);
			}
		}
	}

	private boolean isSecondFlooding = false;

	public void setAllHeaderViewColor(int color) {
		// Skipping unchanged colors matters because scrollTo calls this on every pull offset.
		if (lastColor == color)
			return;

		lastColor = color;
		allHeaderViewColor = color;
		getLoadingLayoutProxy().setAllViewColor(color);
	}

	public int getHeaderViewColor() {
		return allHeaderViewColor;
	}

	public void setScrollHeightListener(IScrollHeight scrollHeight) {
		mScrollHeightListener = scrollHeight;
	}

	@Override
	@Deprecated
	public void setOnScrollListener(OnScrollListener l) {
		// Adds instead of replacing, so earlier listeners, including the float header one, keep
		// receiving events.
		addOnScrollListener(l);
	}

	//不使用
	@Deprecated
	public void setOnScrollChangeListener(OnScrollChangeListener l) {
		addOnScrollChangeListener(l);
	}

	public void addOnScrollChangeListener(OnScrollChangeListener l) {
		if (mOnScrollChangeListeners == null) {
			mOnScrollChangeListeners = new CopyOnWriteArrayList<>();
		}
		if (!mOnScrollChangeListeners.contains(l)) {
			mOnScrollChangeListeners.add(l);
		}
	}

	public void removeOnScrollChangeListener(OnScrollChangeListener l) {
		if (mOnScrollChangeListeners != null) {
			mOnScrollChangeListeners.remove(l);
		}
	}

	public void removeAllScrollChangeListener() {
		if (mOnScrollChangeListeners != null) {
			mOnScrollChangeListeners.clear();
		}
	}

	public void setIsShowLoadingLabel(boolean isShowLoadingLabel) {
		getHeaderLayout().setIsShowRefreshText(isShowLoadingLabel);
		getHeaderLayout().setIsShowRefreshText(isShowLoadingLabel);
	}

	//随机标签
	public void setIsRandomLabel(boolean isRandomLabel) {
		getHeaderLayout().setIsRandomRefresh(isRandomLabel);
		getHeaderLayout().setIsRandomRefresh(isRandomLabel);
	}

	@Override
	public void onPullProportionChange(float proportion) {
		// Relays the pull fraction reported by the loading layouts, which get this view as their
		// IRefreshPullProportion in createLoadingLayout.
		if (mRefreshPullProportion != null) {
			mRefreshPullProportion.onPullProportionChange(proportion);
		}
	}

	public void setInScrollViewInside(boolean isInScrollViewInside) {
		this.isInScrollViewInside = isInScrollViewInside;
	}

	private boolean isInScrollViewInside = false;

	/**
	 *删除默认footView
	 */
	public void removeDefaultFootView() {
		if (footerView != null) {
			getRefreshableView().removeFooterView(footerView);
		}
	}

	@Override
	protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
		// A color of 0, Java's default before field initializers have run, is replaced by the
		// status bar based default. The loading drawable is cleared and the pull fraction is
		// routed back through this view.
		LoadingLayout layout = super.createLoadingLayout(context, mode, attrs);
		if (layout instanceof XmLoadingLayout) {
			XmLoadingLayout xmLoadingLayout = (XmLoadingLayout) layout;
			if (allHeaderViewColor == 0) {
				allHeaderViewColor = BaseFragmentActivity.sStatusBarTextColor ? 0xFFCFCFCF : 0xFF000000;
			}
			xmLoadingLayout.setAllViewColor(allHeaderViewColor);
			xmLoadingLayout.setIRefreshPullProportion(this);
			xmLoadingLayout.setLoadingDrawable(null);
		}
		return layout;
	}

	public boolean isSendScrollListener() {
		return isSendScrollListener;
	}

	public void setSendScrollListener(boolean sendScrollListener) {
		isSendScrollListener = sendScrollListener;
	}

	public interface OnScrollChangeListener {
		void onScrollChange(View view, int x, int y);
	}


	public interface IScrollHeight {
		void onScrollHeightChange(int h);
	}

	public void addOnScrollHeightListener(IScrollHeight scrollHeight){
		// Duplicates are ignored; these listeners receive the same offset as mScrollHeightListener
		// on each recorded scroll.
		if (!mScrollHeightListenerList.contains(scrollHeight)) {
			mScrollHeightListenerList.add(scrollHeight);
		}
	}

	public void removeScrollHeightListener(IScrollHeight scrollHeight){
		if (scrollHeight == null || mScrollHeightListenerList == null){
			return;
		}
		mScrollHeightListenerList.remove(scrollHeight);
	}
}
