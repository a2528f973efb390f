/*
 * Ad container that tracks whether it is really on screen and reports show and hide transitions to
 * an IViewStatusListener. It also forwards lifecycle, focus, touch and visibility events when that
 * listener is an IViewFullStatusListener. Attach, aggregated-visibility and scroll events queue a
 * check message on a main-looper handler. handleMessage asks ViewStateCheckUtil whether at least 1
 * percent of the view is visible, calls onViewShow once per visible period, and then starts
 * listening to scrolls. Detach, or becoming invisible, resets the reported state, and onViewHide
 * fires if a show was ever reported. Below API N, window and view visibility callbacks feed the
 * same path that onVisibilityAggregated feeds on newer levels.
 */
package com.ximalaya.ting.android.adsdk.bridge.viewcheck;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class AdCheckView extends NativeAdContainer implements NoStrongHandler.IHandlerMessage {
    private final static int MSG_EVENT_CHECK_VIEW = 0x1;
    /**
     * The handler holds this view only through a weak reference and runs checks on the main
     * thread.
     */
    private final Handler handler = new NoStrongHandler(Looper.getMainLooper(), this);
    private IViewStatusListener viewStatusListener;

    // 标记view是否初次显示
    private boolean viewShown;
    // 标记view是否可见
    private boolean visibleReported = false;
    // 标记是否正在检测
    private boolean checkPending;

    // 标记是否注册了滑动监听
    private boolean scrollListenerRegistered;

    /**
     * Last lifecycle state seen; setViewStatusListener replays it to a full listener that is set
     * late.
     */
    private int lifecycleState = AttachState.INITIAL;

    public AdCheckView(@NonNull Context context) {
        super(context);
    }

    public AdCheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCheckView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Queues a check unless one is already pending.
     */
    private void requestCheck() {
        postCheck(true);
    }

    /**
     * Removes every queued message and callback on the handler, not just check messages; does
     * nothing when no check is pending.
     */
    private void cancelCheck() {
        if (checkPending) {
            checkPending = false;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * viewShown is set once a show is reported and never cleared, so after the first show every
     * hide signal reaches the listener.
     */
    private void notifyViewHidden() {
        if (viewShown && null != viewStatusListener) {
            viewStatusListener.onViewHide(this);
        }
    }

    /**
     * Removing before adding keeps the observer from holding this listener twice.
     */
    private void registerScrollListener() {
        if (scrollListenerRegistered) {
            return;
        }
        ViewTreeObserver observer = getViewTreeObserver();
        if (null != observer) {
            observer.removeOnScrollChangedListener(scrollListener);
            observer.addOnScrollChangedListener(scrollListener);
            scrollListenerRegistered = true;
        }
    }

    /**
     * The flag is cleared even when no observer is available, so the next completed check
     * registers the listener again.
     */
    private void unregisterScrollListener() {
        scrollListenerRegistered = false;
        ViewTreeObserver observer = getViewTreeObserver();
        if (null != observer) {
            observer.removeOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * detached is cleared on every call so that a later detach is processed. attached makes
     * repeated attach signals from onAttachedToWindow and onFinishTemporaryDetach act once.
     */
    private void handleAttach() {
        detached = false;
        if (attached) {
            return;
        }
        attached = true;
        requestCheck();
        lifecycleState = AttachState.ATTACHED;
        IViewStatusListener listener = viewStatusListener;
        if (listener instanceof IViewFullStatusListener) {
            ((IViewFullStatusListener)listener).onAttachToWindow();
        }
    }

    /**
     * The visible flag and the scroll listener are reset on every detach signal. Cancelling the
     * pending check and notifying the listener happen once per detach until the next attach.
     */
    private void handleDetach() {
        attached = false;
        visibleReported = false;
        unregisterScrollListener();
        if (detached) {
            return;
        }
        detached = true;
        cancelCheck();
        lifecycleState = AttachState.DETACHED;
        IViewStatusListener listener = viewStatusListener;
        if (listener instanceof IViewFullStatusListener) {
            ((IViewFullStatusListener)listener).onDetachFromWindow();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Below N, a window visibility change while the view is shown is routed into the shared
        // path; for example, the window becoming GONE reports invisible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (isShown()) {
                onVisibilityAggregatedCompat(visibility == View.VISIBLE);
            }
        }
    }

    /**
     * Records the state, then either hides or queues a check. Hiding cancels the pending check and
     * notifies onViewHide, but only if a show had been reported. A full listener hears every call,
     * even repeats.
     */
    public void onVisibilityAggregatedCompat(boolean isVisible) {
        aggregatedVisible = isVisible;
        if (!isVisible) {
            if (visibleReported) {
                visibleReported = false;
                cancelCheck();
                notifyViewHidden();
            }
        } else {
            requestCheck();
        }
        IViewStatusListener listener = viewStatusListener;
        if (listener instanceof IViewFullStatusListener) {
            ((IViewFullStatusListener)listener).onVisibilityChanged(isVisible);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onVisibilityAggregated(boolean isVisible) {
        // From N on, the framework's own aggregation drives the shared path.
        super.onVisibilityAggregated(isVisible);
        onVisibilityAggregatedCompat(isVisible);
    }

    /**
     * Throttles scroll events: any event within 100 ms of the last accepted one is dropped. Each
     * accepted event forces a new check even when one is already pending. For example, scrolls at
     * 0, 50 and 120 ms post checks at 0 and 120 ms.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        private long lastScrollTime;
        @Override
        public final void onScrollChanged() {
            if (System.currentTimeMillis() - lastScrollTime < 100L) {
                return;
            }
            lastScrollTime = System.currentTimeMillis();
            postCheck(false);
        }
    };

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        if (msg.what == MSG_EVENT_CHECK_VIEW) {
            checkPending = false;
            // A threshold of 1 requires an interactive screen, a shown view, and at least 1% of
            // the view's area on screen.
            if (ViewStateCheckUtil.checkIsVisibility(this, 1)) {
                // Already reported visible: the method returns here, before the scroll-listener
                // step below.
                if (visibleReported) {
                    return;
                }
                if (null != viewStatusListener) {
                    viewStatusListener.onViewShow(this);
                }
                viewShown = true;
                visibleReported = true;
                cancelCheck();
            } else {
                if (visibleReported) {
                    notifyViewHidden();
                    visibleReported = false;
                }
            }
            // Scroll listening begins after the first check that gets past the early return, so
            // scroll-driven rechecks follow a completed check.
            if (!scrollListenerRegistered) {
                ViewTreeObserver observer = getViewTreeObserver();
                if (null != observer) {
                    observer.removeOnScrollChangedListener(scrollListener);
                    observer.addOnScrollChangedListener(scrollListener);
                    scrollListenerRegistered = true;
                }
            }
        }
    }

    // 已有检测在进行且onlyIfIdle为true时不再发送
    private void postCheck(boolean onlyIfIdle) {
        // Removing before sending leaves at most one check message queued; a forced call such as a
        // scroll replaces the pending one.
        if (checkPending && onlyIfIdle) {
            return;
        }
        checkPending = true;
        handler.removeMessages(MSG_EVENT_CHECK_VIEW);
        handler.sendEmptyMessage(MSG_EVENT_CHECK_VIEW);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A full listener sees each touch event before normal dispatch; the dispatch result is
        // unchanged.
        if (viewStatusListener instanceof IViewFullStatusListener) {
            ((IViewFullStatusListener)viewStatusListener).onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Value from the last onVisibilityAggregatedCompat call, or false if it was never called.
     */
    @Override
    public boolean isAggregatedVisible() {
        return aggregatedVisible;
    }

    /**
     * 最近一次onVisibilityAggregatedCompat时的可见状态
     * */
    private boolean aggregatedVisible = false;
    /**
     * 是否已经调用onAttachedToWindow
     * */
    private boolean attached = false;
    /**
     * 是否已经调用onDetachedFromWindow
     * */
    private boolean detached = false;

    /**
     * 在平台小于N的时候，依然可以在onVisibilityChanged拿到是否可见状态
     * */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Below N, the shared path runs only while the window is visible and when isShown differs
        // from the last recorded state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (getWindowVisibility() != View.VISIBLE) {
                return;
            }
            // 当前view是否可见
            boolean isVisible = isShown();
            // 上一次调用onVisibilityAggregatedCompat时是否可见
            boolean oldAggregatedVisible = aggregatedVisible;
            // 可见状态未改变，不执行
            if (oldAggregatedVisible != isVisible) {
                onVisibilityAggregatedCompat(isVisible);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handleAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handleDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        // A temporary detach and its end are handled exactly like a full detach and attach.
        super.onFinishTemporaryDetach();
        handleAttach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        handleDetach();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        IViewStatusListener listener = viewStatusListener;
        if (listener instanceof IViewFullStatusListener) {
            ((IViewFullStatusListener)listener).onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * A full listener set after an attach or detach immediately receives the matching callback;
     * nothing is replayed in the INITIAL state.
     */
    public void setViewStatusListener(IViewStatusListener viewStatusListener) {
        this.viewStatusListener = viewStatusListener;
        IViewStatusListener listener = viewStatusListener;
        if (listener instanceof IViewFullStatusListener) {
            switch (lifecycleState) {
                case AttachState.ATTACHED: {
                    ((IViewFullStatusListener)listener).onAttachToWindow();
                    break;
                }
                case AttachState.DETACHED: {
                    ((IViewFullStatusListener)listener).onDetachFromWindow();
                    break;
                }
                default:break;
            }
        }
    }

    /**
     * Returning to INITIAL means a later setViewStatusListener replays nothing.
     */
    private void resetState() {
        lifecycleState = AttachState.INITIAL;
    }

    /**
     * Values for lifecycleState.
     */
    interface AttachState {
        int INITIAL = 0x01;
        int ATTACHED = 0x02;
        int DETACHED = 0x03;

        int[] VALUES = new int[] {
                INITIAL,
                ATTACHED,
                DETACHED
        };

        /**
         * Returns a copy so callers cannot change the shared VALUES array.
         */
        public static int[] copyValues() {
            return VALUES.clone();
        }
    }

}
