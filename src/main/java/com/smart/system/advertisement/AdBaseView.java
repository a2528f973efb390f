/*
 * Base FrameLayout for ad views, with T holding the partner's ad object. dispatchTouchEvent
 * watches every gesture. A press that never moves beyond the touch slop counts as a click: it
 * notifies OnMyClickListener and reports the click through AdReporter with the config data and
 * fromId. Events are always passed on to super, so child views still handle touches normally. The
 * other members keep flags, listeners and per-ad data for callers and subclasses.
 */
package com.smart.system.advertisement;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.report.AdReporter;

@SuppressWarnings("WeakerAccess")
public class AdBaseView<T> extends FrameLayout {
    protected AdConfigData mAdConfigData;
    protected String mFromId;
    private OnMyClickListener mMyClickListener;

    private float mDownX;
    private float mDownY;
    private boolean mCancelClick;
    /**
     * Touch slop in pixels; field initialisers run after the super constructor, so getContext is
     * available here.
     */
    private final float DISTANCE = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private T partnerAd;
    private FeedViewOperateListener mFeedViewOperateListener;
    private boolean useCache = false;

    public AdBaseView(Context context) {
        this(context, null);
    }

    public AdBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each shorter constructor delegates down to the four-argument one.
     */
    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Detaches the view when its parent is a ViewGroup; it does nothing for null or any other
     * parent.
     */
    public static void removeFromParent(View view){
        if (view != null){
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup){
                ((ViewGroup)parent).removeView(view);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so pointer-down and pointer-up actions from a second
        // finger fall to default and change no state.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Once movement passes the slop on either axis the click is cancelled for the rest
                // of the gesture; with a 24 px slop, a 30 px drag cancels it.
                if (Math.abs(event.getX() - mDownX) > DISTANCE || Math.abs(event.getY() - mDownY) > DISTANCE) {
                    mCancelClick = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Each new gesture starts with the click allowed again.
                mCancelClick = false;
                break;
            case MotionEvent.ACTION_UP:
                // On release the listener is called first, and the click is reported only when
                // config data is set.
                if (!mCancelClick) {
                    if (mMyClickListener != null) {
                        mMyClickListener.onMyClick(this);
                    }
                    if (mAdConfigData != null) {
                        AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                    }
                }
                break;
            default:
                break;
        }
        // The event is always forwarded, so this view never swallows touches itself.
        return super.dispatchTouchEvent(event);
    }

    public FeedViewOperateListener getFeedViewOperateListener() {
        return mFeedViewOperateListener;
    }

    public void setFeedViewOperateListener(FeedViewOperateListener feedViewOperateListener) {
        mFeedViewOperateListener = feedViewOperateListener;
    }

    public T getPartnerAd() {
        return partnerAd;
    }

    public void setPartnerAd(T partnerAd) {
        this.partnerAd = partnerAd;
    }

    public boolean getUseCache() {
        return this.useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void onDestroy() {
    }
    public void destoryViewAddScreenFailed() {
    }

    public AdConfigData getmAdConfigData(){
        return mAdConfigData;
    }

    public void setAdConfigData(AdConfigData adConfigData) {
        mAdConfigData = adConfigData;
    }

    public void setFromId(String fromId) {
        mFromId = fromId;
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        mMyClickListener = listener;
    }

    @Deprecated
    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public interface OnMyClickListener {
        void onMyClick(View v);
    }

    @Deprecated
    public void setClipViewCornerRadius(final int radius) {
        // Outline clipping needs API 21; below that, or with a radius of 0 or less, the view is
        // left as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (radius <= 0) {
            return;
        }
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The view's current size is read each time the framework asks for the outline, so
                // the rounded clip follows resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    //current ad is shown on screen
    private boolean isShowedOnScreen = true;


    public interface FeedViewOperateListener {
        void onRemoveView();
    }

    public boolean isShowedOnScreen() {
        return this.isShowedOnScreen;
    }

    public void setShowedOnScreen(boolean showedOnScreen) {
        isShowedOnScreen = showedOnScreen;
    }
}
