/*
 * Shows a looping pager over an ILoopPagerAdapter's data and can advance it automatically.
 * LoopPagerAdapter reports 300 virtual pages when there are at least two items, or one page for a
 * single item, and maps each virtual position to a data index with modulo before asking the data
 * adapter for a pooled view. The data adapter calls onDataChanged, which centres the pager on a
 * position holding item 0. An idle-state listener jumps back to the middle whenever the first or
 * last virtual page is reached. Auto-scroll is a main-thread Runnable reposted after each
 * interval; touch, detachment and fewer than two items pause it, and it runs only after
 * setEnableAutoScroll(true).
 */
package com.ximalaya.ting.android.adsdk.view.pager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.ClickDebouncer;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IViewPager;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.bridge.pageradapter.MyPagerAdapter;
import com.ximalaya.ting.android.adsdk.bridge.view.ViewPagerInScroll;
import com.ximalaya.ting.android.adsdk.helper.ClickTouchBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个页面向左轮播, 一个页面不滚动.
 */
public class AutoScrollViewPager extends ViewPagerInScroll
        implements ILoopPagerAdapter.DataChangeListener<AutoScrollViewPager.PagerItem> {
    /**
     * Created in initView and set as this pager's adapter; setCurrentItem checks its count before
     * moving.
     */
    LoopPagerAdapter adapter;
    /**
     * Receives page clicks; the click handler tests for the PagerItemDownUpListener subtype first.
     */
    PagerItemClickListener itemClickListener;
    /**
     * Delay in milliseconds between automatic advances, read at each repost, so setSwapDuration
     * takes effect from the next countdown.
     */
    private int autoScrollInterval = DEFAULT_INTERVAL;
    /**
     * Source of the data count, items and views; this pager registers itself as its data change
     * listener.
     */
    private ILoopPagerAdapter dataAdapter;
    private FixedSpeedScroller2 fixedSpeedScroller;
    private List<ScrollListener> scrollListeners = new ArrayList<>();
    /**
     * Advances one page per run. It first removes itself from the queue, then gives up when
     * detached, without an adapter, with one item or less, or while a finger is down. Otherwise it
     * moves to the next virtual page, wrapping to 0 past the end, and reposts itself.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!AdCommonUtils.isCollectionEmpty(scrollListeners)) {
                for (ScrollListener scrollListener : scrollListeners) {
                }
            }

            stopAutoScroll(); // 停止并清空回调.
            if (!AdCommonUtils.isViewAttached(AutoScrollViewPager.this)) {
                return;
            }
            if (adapter == null || getDataSize() <= 1 || touching) {
                return;
            }
            // Example with three items: from virtual page 150 (item 0) it moves to 151, which
            // instantiateItem maps to item 151 % 3 = 1.
            currentPosition++;
            if (currentPosition >= adapter.getCount()) {
                setCurrentItem(0);
            } else {
                setCurrentItem(currentPosition);
            }
            startAutoScroll();
        }
    };
    /**
     * Bound to the main looper, so the runnable always runs on the UI thread, where view calls
     * belong.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Number of virtual pages used when there are two or more items; it does not scale with the
     * data size.
     */
    private static final int LOOP_MULTIPLIER = 300;
    private static final int DEFAULT_INTERVAL = 3000;
    private int currentPosition; // 当前选中的页位置.
    /**
     * Starts false, so startAutoScroll and stopAutoScroll do nothing until
     * setEnableAutoScroll(true) is called.
     */
    private boolean autoScrollEnabled = false;
    private boolean touching; // 手指触摸时, 不执行自动滑动(handler延时循环).
    /**
     * Written by each page's touch callback when a finger goes down.
     */
    private float downX, downY;

    public AutoScrollViewPager(Context context) {
        super(context);
        initView();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Virtual page count: 0 without a data adapter or data, 1 for a single item (no looping),
     * otherwise LOOP_MULTIPLIER.
     */
    private int getVirtualSize() {
        if (dataAdapter == null || getDataSize() == 0) {
            return 0;
        } else {
            return getDataSize() == 1 ? 1 : LOOP_MULTIPLIER;
        }
    }

    /**
     * Pauses auto-scroll while a finger is down or moving, and restarts the countdown on up,
     * cancel or outside. The event is always passed on to the superclass afterwards, so paging by
     * hand keeps working.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touching = false;
                startAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touching = false;
                startAutoScroll();
                break;
            case MotionEvent.ACTION_DOWN:
                touching = true;
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                stopAutoScroll();
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Real item count from the data adapter, or 0 when none is set.
     */
    public int getDataSize() {
        if (dataAdapter != null) {
            return dataAdapter.getDataCount();
        } else {
            return 0;
        }
    }

    /**
     * Restarts the countdown on attach, since detaching removed the pending advance.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
        ViewGroup viewGroup = (ViewGroup) getParentCompat();
        setDisallowInterceptTouchEventView(viewGroup, true);
    }

    /**
     * Removes the pending advance both before and after the superclass detaches, then lets the
     * data adapter detach its pooled views.
     */
    @Override
    public void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
        stopAutoScroll();
        if (dataAdapter != null) {
            dataAdapter.clearCache();
        }
    }

    /**
     * Called by the data adapter when the listener is set and on each data change. The adapter is
     * notified first so getCount reflects the new size; otherwise setCurrentItem could still see a
     * count of 0 and ignore the move. With seven items the centre is 300 / 2 = 150, and 150 - 150
     * % 7 = 147, whose data index is 0.
     */
    @Override
    public final void onDataChanged(List<PagerItem> data) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (AdCommonUtils.isCollectionEmpty(data)) {
            return;
        }
        if (getDataSize() > 1) {
            int centerRealPosition = getVirtualSize() / 2;
            setCurrentItem(centerRealPosition - centerRealPosition % getDataSize(), false);
        } else if (getDataSize() == 1) {
            setCurrentItem(0, false);
        }
        startAutoScroll();
    }

    /**
     * Ignores the request while there are no virtual pages, and logs rather than throws any
     * exception from the superclass.
     */
    @Override
    public void setCurrentItem(int position) {
        if (adapter != null && adapter.getCount() > 0) {
            try {
                super.setCurrentItem(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only changes the flag; nothing is posted or removed here, so startAutoScroll is needed to
     * begin.
     */
    public void setEnableAutoScroll(boolean enable) {
        autoScrollEnabled = enable;
    }

    /**
     * 设置翻页滚动动画的时长
     */
    public void setFiexSpeedTime(int millis) {
        // Sets, in milliseconds, the fixed duration the scroller uses for every page animation.
        if (fixedSpeedScroller != null) {
            fixedSpeedScroller.duration = millis;
        }
    }

    /**
     * Detaches the old source's listener before attaching this pager to the new one. With
     * RecyclingPagerAdapter, setting the listener calls onDataChanged at once, so the pager is
     * positioned here. Passing null leaves the pager with zero virtual pages.
     */
    public void setILoopPagerAdapter(ILoopPagerAdapter<SimplePagerItem> dataAdapter) {
        if (this.dataAdapter != null) {
            this.dataAdapter.setDataChangeListener(null);
        }
        this.dataAdapter = dataAdapter;
        if (this.dataAdapter != null) {
            this.dataAdapter.setDataChangeListener(this);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setPagerItemCLickListener(PagerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Same guard as the one-argument version; the jumps back to the middle use it with
     * smoothScroll false so they are not animated.
     */
    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        if (adapter != null && adapter.getCount() > 0) {
            try {
                super.setCurrentItem(position, smoothScroll);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param duration 单位, 毫秒
     */
    public void setSwapDuration(int duration) {
        autoScrollInterval = duration;
    }

    private void initView() {
        // Keeps two pages on each side of the current one instantiated.
        setOffscreenPageLimit(2);
        adapter = new LoopPagerAdapter();
        setAdapter(adapter);
        // Tracks the selected page and, once scrolling settles, swaps an edge position for an
        // equivalent one near the middle so the loop appears endless.
        addOnPageChangeListenerDelegate(new IViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 0) { // 空闲状态
                    if (currentPosition == 0) {
                        int centerRealPosition = getVirtualSize() / 2;
                        // A data size of 0 gives a real size of 0 and leaves currentPosition at 0,
                        // so the jump is skipped; adapter count 0 also blocks
                        // setCurrentItem.
                        if (getDataSize() != 0) {
                            setCurrentItem(centerRealPosition - centerRealPosition % getDataSize(), false);
                        }
                    } else if (currentPosition >= getVirtualSize() - 1) {
                        // 回滚到中间位置后的前一个位置.
                        int dataSize = getDataSize();
                        if (dataSize != 0) {
                            // Example with seven items: 300 / 7 / 2 * 7 = 147, plus 300 % 7 = 6,
                            // minus 1 gives 152. Both 152 and the last page 299 map to item 5, so
                            // the jump shows the same content.
                            int beforeRealPosition = getVirtualSize() / dataSize / 2 * dataSize +
                                    getVirtualSize() % dataSize - 1;
                            setCurrentItem(beforeRealPosition, false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int newPosition) {
                // Kept in step with the pager so the runnable and the idle handler work from the
                // page actually shown.
                currentPosition = newPosition;
            }
        });
        // Page animations use a fixed duration, whatever the distance scrolled.
        fixedSpeedScroller = new FixedSpeedScroller2(getContextCompat(), new DecelerateInterpolator());
        setViewPagerScroller(this, fixedSpeedScroller);
    }

    /**
     * Removes the pending advance; does nothing at all when auto-scroll is disabled.
     */
    public final void stopAutoScroll() {
        if (!autoScrollEnabled) {
            return;
        }
        handler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Removes any pending advance before posting, so repeated calls, one per touch-up for example,
     * leave a single countdown of autoScrollInterval ms. With fewer than two items nothing is
     * posted.
     */
    public final void startAutoScroll() {
        if (!autoScrollEnabled) {
            return;
        }
        handler.removeCallbacks(autoScrollRunnable);
        if (getDataSize() <= 1) {
            return;
        }
        handler.postDelayed(autoScrollRunnable, autoScrollInterval);
    }

    /**
     * Adds a listener only if an equal one is not already present.
     */
    private void addScrollListener(ScrollListener listener) {
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    /**
     * 轮播多页直接，要想办法这样遍历。
     * 转折点进行处理。 如 0，1，2 或 0_1，2，3_0 均要处理转折。
     */
    final class LoopPagerAdapter extends MyPagerAdapter {

        /**
         * Position model from the most recent touch-up on any page; it is shared by all pages and
         * passed to PagerItemDownUpListener on click.
         */
        private AdDownUpPositionModel lastTouchModel;

        /**
         * Converts the virtual position to a data index and hands the view back to the data
         * adapter for reuse; with no data nothing is done. With three items, virtual page 152 is
         * recycled under index 2.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (getDataSize() == 0) {
                return;
            }
            int curPosition = position % getDataSize();
            if (dataAdapter != null) {
                dataAdapter.recycleView(curPosition, object);
            }
        }

        /**
         * Reports the virtual size, not the data size.
         */
        @Override
        public int getCount() {
            return getVirtualSize();
        }

        @Override
        public int getItemPosition(Object object) {
            return -2; // 数据变化时总是重建页面
        }

        /**
         * Builds the page for a virtual position. Positions outside 0..count-1 fall back to 0, and
         * the data index is position % data size. A pooled or new view is wired for touch tracking
         * and debounced clicks, bound to its item and added to the container. Returns null when
         * there is no data or no data adapter.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int rawPosition;
            if (position < 0 || position >= getVirtualSize()) {
                rawPosition = 0;
            } else {
                rawPosition = position;
            }
            if (getDataSize() <= 0) {
                return null;
            }
            Object object;
            if (dataAdapter != null) {
                final int dataPosition = rawPosition % getDataSize();
                View view = dataAdapter.getView(dataPosition);
                if (view != null) {
                    ClickTouchBinder.bindTouchListener(view, new ClickTouchBinder.TouchCallback() {
                        @Override
                        public void onDownPercent(float x, float y) {
                            downX = x;
                            downY = y;
                        }

                        @Override
                        public void onUpPosition(AdDownUpPositionModel model) {
                            lastTouchModel = model;
                        }
                    });
                    // dataPosition is captured per page, so each click reports the item the page
                    // was built for.
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (!ClickDebouncer.getInstance().isNewClick(view)) {
                                return;
                            }
                            // The sub-interface is tested first because every
                            // PagerItemDownUpListener is also a PagerItemClickListener; a null
                            // listener matches neither, so the click is ignored.
                            if (itemClickListener instanceof PagerItemDownUpListener) {
                                ((PagerItemDownUpListener) itemClickListener).onItemClickWithPosition((PagerItem) dataAdapter.getItem(dataPosition), lastTouchModel);
                            } else if(itemClickListener instanceof PagerItemClickListener<?>){
                                dataAdapter.getItem(dataPosition);
                                itemClickListener.onItemClick();
                            }
                        }
                    });

                }
                // Binding runs every time, so a reused view always shows the item for this
                // position.
                dataAdapter.bindView(view, dataPosition);
                object = view;
                container.addView((View) object);
            } else object = null;
            return object;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Holds item data and the int returned by getPosition, which RecyclingPagerAdapter uses as the
     * view-pool key and view type.
     */
    public static final class SimplePagerItem<D> implements PagerItem<D> {
        D data;
        int position;

        private SimplePagerItem(D data, int position) {
            this.data = data;
            this.position = position;
        }

        @Override
        public D getData() {
            return data;
        }

        @Override
        public int getPosition() {
            return position;
        }
    }

    /**
     * Plain click callback; it receives no item or position.
     */
    public interface PagerItemClickListener<T extends PagerItem> {
        void onItemClick();
    }

    /**
     * Click callback that also receives the clicked item and the latest touch-up position model.
     */
    public interface PagerItemDownUpListener<T extends PagerItem> extends PagerItemClickListener<T> {
        void onItemClickWithPosition(T item, AdDownUpPositionModel model);
    }

    /**
     * RecyclingPagerAdapter uses getPosition as a view-type key, not as a list index.
     */
    public interface PagerItem<D> {
        D getData();

        int getPosition();
    }

    public interface ScrollListener {
        void onScroll();
    }
}
