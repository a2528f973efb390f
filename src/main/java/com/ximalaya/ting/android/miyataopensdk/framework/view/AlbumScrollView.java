/*
 * A vertical ScrollView that adds an elastic pull effect at its top and bottom edges. It inserts
 * two zero-height spacer layouts into its single child, one above the content and one below it,
 * and grows them while the finger drags past an edge. onFinishInflate creates the spacers;
 * onTouchEvent resizes them on each move and animates them back to zero on release. Listeners
 * receive the current stretch, whether the bottom stretch is past pullThreshold, and a callback
 * when the finger lifts past it. Scroll positions are reported on every touch event and, after
 * release, by a main-thread Handler that polls until scrolling settles; both pull directions start
 * disabled.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;

import java.util.ArrayList;

public class AlbumScrollView extends ScrollView {
    /**
     * Drag distance is divided by this to get spacer growth, so a 25 px finger move changes the
     * spacer by 10 px.
     */
    protected static final float OFFSET_RADIO = 2.5f;
    protected static final float OPEN_RADIO = 1.8f;

    private float downY;
    private View emputyView;
    /**
     * Height last computed for a spacer during the current gesture; reset to 0 on down and on
     * release, and passed to the over-scroll listeners.
     */
    private int afterHeight;
    private OnOverScrolledListener mOnOverScrolledListener;
    private OnFooterOverScrolledListener mOnFooterOverScrolledListener;
    /**
     * Set on each pull-up move from the threshold test, then read and cleared on release to decide
     * whether onFooterOverScrolled fires.
     */
    boolean isFooterOverScrolled = false;
    private View footerView;//底部显示标识，用于上拉越界
    private OnScrollListener onScrollListener;
    /**
     * Last scroll position seen; the handler compares the current position against it to tell when
     * a fling has stopped.
     */
    private int lastScrollY;
    private ViewGroup innerLayout;
    private boolean enablePullUp = false;
    private boolean enablePullDown = false;
    /**
     * Polling loop started after the finger lifts: each message reads getScrollY and reports it,
     * and reschedules itself 5 ms later if the position moved since the previous read; two equal
     * reads in a row end the loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
        }
    };
    private int pullThreshold;

    public AlbumScrollView(Context context) {
        this(context, null);
    }

    public AlbumScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default threshold is 50 dp converted to pixels; setPullThreshold replaces it, also
        // taking dp.
        pullThreshold = ScreenUtil.dip2px(getContext(), 50);
    }

    /**
     * 以动画方式将视图高度从 begin 过渡到 end
     */
    public void closeView(final View view, int begin, int end) {
        // Each frame writes the animated value into the view's layout params and reassigns them,
        // which requests a relayout so the height change shows.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(begin, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                view.getLayoutParams().height = animatedValue;
                view.setLayoutParams(view.getLayoutParams());
            }
        });

        valueAnimator.start();
        valueAnimator.setDuration(300);
    }

    /**
     * 返回上拉的阈值（px），超过该阈值视为底部越界
     */
    public int getPullThreshold() {
        return pullThreshold;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spacers are added to one inner container, so exactly one child is required, and it
        // must be a ViewGroup or the cast below fails.
        if (getChildCount() != 1) {
            throw new RuntimeException("ScrollView只能有一个子布局");
        }
        innerLayout = (ViewGroup) getChildAt(0);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        emputyView = new LinearLayout(getContext());
        emputyView.setLayoutParams(layoutParams);
        // Index 0 places the top spacer above all existing content; the footer is appended after
        // the last child.
        innerLayout.addView(emputyView, 0);
        footerView = new LinearLayout(getContext());
        footerView.setLayoutParams(layoutParams);
        innerLayout.addView(footerView, innerLayout.getChildCount());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reports the position on every touch event and records it so the post-release polling
        // starts from this value.
        if (onScrollListener != null) {
            onScrollListener.onScroll(lastScrollY = getScrollY());
        }

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so the offsets are not distorted by this view's
                // own scrolling.
                downY = ev.getRawY();
                afterHeight = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                //Y坐标
                float moveY = ev.getRawY();
                //偏移量计算
                float offsetHeight = moveY - downY;
                // Moving the reference point each time makes offsetHeight the change since the
                // previous event, so spacer heights grow in small increments rather than from the
                // down point.
                downY = moveY;
                //当前滚动位置
                float scrollY = getScrollY();
                //可滑动的总高度
                float maxScrollHeight = innerLayout.getMeasuredHeight() - getHeight();

                if (enablePullDown) {
                    // Only downward drags at the very top grow the top spacer; dragging back up
                    // does not shrink it before release.
                    if (scrollY == 0 && offsetHeight > 0) {//在顶端继续下拉
                        afterHeight = upDateViewHeight(emputyView, (int) (offsetHeight / OFFSET_RADIO));
                        setViewHeight(emputyView, afterHeight);
                    }
                }

                if (enablePullUp) {
                    // Negative when the finger moves up: a 30 px upward move gives i = -12, so the
                    // footer grows by 12 px.
                    int i = (int) (offsetHeight / OFFSET_RADIO);
                    if (scrollY == maxScrollHeight && i < 0) {
                        afterHeight = upDateViewHeight(footerView, -i);
                        setViewHeight(footerView, afterHeight);
                    } else if (footerView.getHeight() > 0) {
                        afterHeight = Math.max(0, upDateViewHeight(footerView, -i));
                        setViewHeight(footerView, afterHeight);
                    }
                    if (mOnFooterOverScrolledListener != null) {
                        // The test runs on every pull-up move while the listener is set, using
                        // whatever stretch height was last computed in this gesture.
                        isFooterOverScrolled = Math.abs(afterHeight) > pullThreshold;
                        mOnFooterOverScrolledListener.getFooterOverScrolled(isFooterOverScrolled);
                    }
                }

                if (mOnOverScrolledListener != null) {
                    // Receives the last computed spacer height, whether it came from the top or
                    // the bottom spacer.
                    mOnOverScrolledListener.onOverScrolled(afterHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Polling starts 20 ms after release so the listener keeps getting positions while
                // a fling continues.
                handler.sendMessageDelayed(handler.obtainMessage(), 20);

                if (enablePullDown && emputyView.getHeight() > 0) {
                    int viewHeight = emputyView.getHeight();
                    closeView(emputyView, viewHeight, 0);
                }

                if (enablePullUp && footerView.getHeight() > 0) {
                    int viewHeight = footerView.getHeight();
                    closeView(footerView, viewHeight, 0);
                    // The flag is cleared before the callback, so onFooterOverScrolled fires at
                    // most once per release and only when the last move left the footer past the
                    // threshold.
                    if (isFooterOverScrolled) {
                        isFooterOverScrolled = false;
                        if (mOnFooterOverScrolledListener != null) {
                            mOnFooterOverScrolledListener.onFooterOverScrolled();
                        }
                    }
                }
                afterHeight = 0;

                break;
            default:
                break;
        }
        // ScrollView still handles every event, so normal scrolling and flinging run alongside the
        // stretch.
        return super.onTouchEvent(ev);

    }

    /**
     * 以动画方式将视图高度从 begin 过渡到 end
     */
    public void openView(final View view, int begin, int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(begin, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                view.getLayoutParams().height = animatedValue;
                view.setLayoutParams(view.getLayoutParams());
            }
        });

        valueAnimator.start();
        valueAnimator.setDuration(300);
    }

    /**
     * 下拉开关
     */
    public void setEnablePullDown(boolean enablePullDown) {
        this.enablePullDown = enablePullDown;
    }

    /**
     * 上拉开关
     */
    public void setEnablePullUp(boolean enablePullUp) {
        this.enablePullUp = enablePullUp;
    }

    public void setOnFooterOverScrolledListener(OnFooterOverScrolledListener onFooterOverScrolledListener) {
        mOnFooterOverScrolledListener = onFooterOverScrolledListener;
    }

    public void setOnOverScrolledListener(OnOverScrolledListener onOverScrolledListener) {
        mOnOverScrolledListener = onOverScrolledListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * 设置上拉的阈值（dp），超过该阈值视为底部越界
     */
    public void setPullThreshold(int pullThreshold) {
        this.pullThreshold = ScreenUtil.dip2px(getContext(), pullThreshold);
    }

    public void setViewHeight(View view, int viewHeight) {
        view.getLayoutParams().height = viewHeight;
        view.setLayoutParams(view.getLayoutParams());
    }

    /**
     * Adds the offset to the height held in layout params rather than the measured height, so
     * successive moves accumulate even before layout runs; the result is applied separately by
     * setViewHeight.
     */
    public int upDateViewHeight(View view, int offsetHeight) {
        return view.getLayoutParams().height + offsetHeight;
    }

    @Override
    public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
        //不向无障碍服务暴露子视图
    }

    /**
     * getFooterOverScrolled is called on every pull-up move with whether the threshold is passed;
     * onFooterOverScrolled is called on release when it was.
     */
    public interface OnFooterOverScrolledListener {
        void getFooterOverScrolled(boolean overed);

        void onFooterOverScrolled();
    }

    public interface OnOverScrolledListener {
        void onOverScrolled(int overScroll);
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
