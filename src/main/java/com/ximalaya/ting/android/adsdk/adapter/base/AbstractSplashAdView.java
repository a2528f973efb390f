/*
 * Builds and drives a full-screen splash ad view for the ad model held by BaseAd.
 * getFullScreenView creates a SplashRootView and inflates the skip button into it. For
 * special-layout ads the root is also the content area; for other ads a content layout sits above
 * a bottom logo strip. The content container then goes to the subclass through attachToContainer.
 * setSplashData, called with the load state, styles the skip button, adds the guidance text and
 * its shimmer, and builds a SplashJumpHintViewHelper that shows the hint for the ad's jump mode.
 * It also records touch-down positions. The single CountdownTimer from startCountDown restyles the
 * skip button on each tick and ends the ad through timeOver. Visibility changes pause and resume
 * both the timer and the shake sensor. Detaching the root runs destroy.
 */
package com.ximalaya.ting.android.adsdk.adapter.base;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.CountdownTimer;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.util.ViewUtils;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventDispatcher;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ILottieAnimationView;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportViewHelper;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IJumpMode;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IShowStyle;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.helper.ClickTouchBinder;
import com.ximalaya.ting.android.adsdk.helper.ComponentRegistry;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderHandler;
import com.ximalaya.ting.android.adsdk.data.DisplayMargin;
import com.ximalaya.ting.android.adsdk.splash.HitRectIntercept;
import com.ximalaya.ting.android.adsdk.splash.NoOpClickListener;
import com.ximalaya.ting.android.adsdk.splash.OnColorChangeListener;
import com.ximalaya.ting.android.adsdk.splash.ShakeDetector;
import com.ximalaya.ting.android.adsdk.splash.ShakeSensorView;
import com.ximalaya.ting.android.adsdk.splash.SplashAdHintGotoOtherAppView;
import com.ximalaya.ting.android.adsdk.splash.SplashAdScreenEraserMaskView;
import com.ximalaya.ting.android.adsdk.splash.SplashAdScreenEraserView;
import com.ximalaya.ting.android.adsdk.splash.SplashAdState;
import com.ximalaya.ting.android.adsdk.splash.SplashAdView;
import com.ximalaya.ting.android.adsdk.splash.SplashClickInterceptHost;
import com.ximalaya.ting.android.adsdk.splash.SplashJumpHintViewHelper;
import com.ximalaya.ting.android.adsdk.splash.SplashViewUtils;
import com.ximalaya.ting.android.adsdk.view.CanInterceptView;
import com.ximalaya.ting.android.adsdk.view.CommonDialog;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerHelper;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerSetupCallback;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerStartRunnable;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerTextView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * T is the ad object handed to BaseAd. getFullScreenView makes this instance the listener of its
 * own root view, so visibility and detach events from that root arrive here. Show, click, skip and
 * time-over callbacks fire at most once each, guarded by flags that are never cleared. Skip, click
 * and time-over also report a state change with source 1, 0 and 2 respectively.
 */
public abstract class AbstractSplashAdView<T> extends BaseAd<T> implements SplashRootView.VisibilityListener, ISplashAd {

    /**
     * Height in dp. computeLogoHeight converts it through AdCommonUtils.dpToPx only when no pixel
     * height was stored in mLogoHeightPx.
     */
    public static final int DEFAULT_LOGO_HEIGHT = 120;
    /**
     * Created only for ads that are not special-layout, so it is null for special-layout ads. Its
     * layout height is what the skip styling and the hint code read: 0 means there is no visible
     * strip.
     */
    @Nullable
    public ImageView mLogoView;
    /**
     * Also the cache for getFullScreenView: once set, that method returns it at once and ignores
     * any new drawables or fragment manager.
     */
    public RelativeLayout mRootLayout;
    /**
     * Same object as mRootLayout for special-layout ads. attachView tells the two layouts apart by
     * comparing rootLayout == contentLayout, so the two must stay the same reference in that case.
     */
    public RelativeLayout mContentLayout;
    public Drawable mBackgroundDrawable;
    /** The host's logo, shown over special-layout ads that have no logo strip. */
    protected Drawable mBrandLogoDrawable;
    /**
     * Set by the posted retry in applySkipStyle when that retry runs. Once it is true, a
     * still-missing skip text schedules no further retry.
     */
    private boolean mRetryPending;
    /**
     * Shared by applySkipStyle and applySkipLayout. Whichever runs first applies the skip text's
     * position and background; later calls only update the label and the click area.
     */
    private boolean mSkipLayoutApplied;
    /**
     * Looked up in bindSkipLayout and may be null if the inflated layout lacks the id.
     * applySkipStyle retries once on the UI thread while it is null.
     */
    @Nullable
    public TextView mCountDownText;
    /**
     * Made visible only when the ad asks for a protected area around the skip button
     * (aroundSkipTouchType == 1). It also receives bounds from setupBoundsIntercept when a hint
     * view is attached.
     */
    @Nullable
    public CanInterceptView mNoClickView;
    /**
     * Null whenever no countdown is live. cancelCountDown clears it, and startCountDown expects it
     * to be null.
     */
    public CountdownTimer mCountDownTimer;
    private boolean mTimeOver;
    private boolean mAdSkipped;
    /**
     * True after the timer's onFinish. restartCountDown and cancelCountDown reset it to false. The
     * hint helper reads it through isSplashCountDownDone.
     */
    public boolean mTimerDone;
    public boolean mAdShowed;
    /**
     * Once true, timeOver no longer ends the ad, so a click already counted is not followed by a
     * time-over callback.
     */
    protected boolean mAdClicked;
    /**
     * May be null; every notify path checks before calling it.
     */
    public ISplashAd.IAdInteractionListener mInteractionListener;
    /**
     * Written by the hint helper through setShakeSpeed and forwarded unchanged in every
     * reportSkipEvent call.
     */
    int mShakeSpeed;
    @Nullable
    public SplashJumpHintViewHelper mSplashViewHelper;
    /**
     * -1 means unset. Any value >= 0 stored by setLogoHeight is used by computeLogoHeight as
     * pixels, with no dp conversion.
     */
    public int mLogoHeightPx = -1;
    /**
     * applySkipStyle does nothing until setSplashData sets this. Countdown ticks that arrive
     * earlier therefore leave the skip button unstyled.
     */
    public boolean mSplashDataReady = false;
    /**
     * Held weakly so the splash does not keep the activity alive. When get() returns null,
     * setSplashData builds no hint helper and no hint is shown.
     */
    public WeakReference<Activity> mActivityRef;
    /**
     * Last touch-down position captured by the transparent trace view that setSplashData adds.
     */
    protected AdDownUpPositionModel mDownUpPosition;
    @Nullable
    public IFragmentManager mFragmentManager;

    /**
     * Its visibility marks whether the skip click area has been wired: applySkipStyle sets it up
     * only while it is not VISIBLE, then makes it visible.
     */
    @Nullable
    private View mCountDownClickLayout;

    /**
     * Kept from setSplashData. reportSkipEvent reads its progress, or 0 when it is null.
     */
    public SplashAdState mSplashState;
    @Nullable
    public ShimmerHelper mShimmerHelper;

    private static boolean isAdEnabled() {
        return true;
    }

    private static boolean isSplashEnabled() {
        return true;
    }

    /**
     * Stores the activity reference only. No views exist until getFullScreenView runs.
     */
    public AbstractSplashAdView(T ad, WeakReference<Activity> activityWeakReference) {
        super(ad);
        this.mActivityRef = activityWeakReference;
    }

    /**
     * cancelCountDown also clears the timer field and mTimerDone, so startCountDown can run again
     * afterwards.
     */
    private void resetTimers() {
        cancelCountDown();

        ShimmerHelper shimmerHelper = mShimmerHelper;
        if (shimmerHelper != null) {
            shimmerHelper.stop();
        }
    }

    @Nullable
    private ImageView getLogoView() {
        return mLogoView;
    }

    /**
     * Reads the layout-param height, not the measured height, so the value is the one set at
     * creation or by setLogoHeight. It returns 0 when there is no logo view, and callers treat 0
     * as a layout without a logo strip.
     */
    private int getLogoViewHeight() {
        int logoHeight = 0;
        ImageView logoView = getLogoView();
        if (logoView != null) {
            ViewGroup.LayoutParams params = logoView.getLayoutParams();
            logoHeight = params.height;
        }
        return logoHeight;
    }

    /**
     * A second call only logs an error, so the listener's onAdShow fires at most once per
     * instance.
     */
    private void notifyAdShow() {
        if (mAdShowed) {
            Logger2.error("SplashAd", "isAdShowed is true");
            return;
        }
        mAdShowed = true;
        ISplashAd.IAdInteractionListener listener = this.mInteractionListener;
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /**
     * A second call only logs. After the listener, it reports source 0, so a click and a skip or
     * time-over are each reported with their own code.
     */
    private void notifyAdClick() {
        if (mAdClicked) {
            Logger2.error("SplashAd", "isAdClicked is true");
            return;
        }
        mAdClicked = true;
        ISplashAd.IAdInteractionListener listener = this.mInteractionListener;
        if (listener != null) {
            listener.onAdClicked();
        }
        reportSkipEvent(0);
    }

    private AdDownUpPositionModel getDownUpPosition() {
        return mDownUpPosition;
    }

    /**
     * lottieView is declared through an interface, so it is released only when the concrete object
     * is a View.
     */
    private void recycleImages() {
        SplashJumpHintViewHelper splashViewHelper = mSplashViewHelper;
        if (null != splashViewHelper) {
            ViewUtils.releaseView(splashViewHelper.hintView);
            ViewUtils.releaseView(splashViewHelper.sensorView);
            ViewUtils.releaseView(splashViewHelper.eraserView);
            ViewUtils.releaseView(splashViewHelper.shakeView);
            if (splashViewHelper.lottieView instanceof View) {
                ViewUtils.releaseView((View) splashViewHelper.lottieView);
            }
        }
    }

    /**
     * Storing the value first means computeLogoHeight returns it for any logo view created later.
     * An existing logo view is resized at once.
     */
    private void setLogoHeight(int logoHeight) {
        mLogoHeightPx = logoHeight;
        ImageView logoView = getLogoView();
        if (logoView != null) {
            ViewGroup.LayoutParams params = logoView.getLayoutParams();
            params.height = logoHeight;
            logoView.setLayoutParams(params);
        }
    }

    /**
     * Same sequence as the click listener wired in applySkipStyle. The dispatcher is told about
     * the skip before anything else. When the subclass's canAutoSkip returns true, skipSplash is
     * not called here.
     */
    private void onSkipClick() {
        DpCallbackDispatcher.SingletonHolder.getInstance().notifySplashSkip(adModel);
        if (!canAutoSkip()) {
            skipSplash();
        }
    }

    private WeakReference<Activity> getActivityRef() {
        return mActivityRef;
    }

    @Nullable
    private TextView getCountDownText() {
        return mCountDownText;
    }

    @Nullable
    private CanInterceptView getNoClickView() {
        return mNoClickView;
    }

    @Nullable
    private RelativeLayout getRootLayout() {
        return mRootLayout;
    }

    @Nullable
    private RelativeLayout getContentLayout() {
        return mContentLayout;
    }

    /**
     * Resolves the color by resource name through ResourceHelper and sets it on the root. This
     * replaces the white background that getFullScreenView set for ads that are not
     * special-layout.
     */
    private void applyDefaultBackground() {
        RelativeLayout rootLayout = getRootLayout();
        if (rootLayout != null) {
            Context context = XmAdSdk.InstanceHolder.getInstance().context;
            int drawableId = ResourceHelper.getColorId(context, "xm_ad_host_color_ffffff_1e1e1e");
            rootLayout.setBackgroundResource(drawableId);
        }
    }

    /**
     * Three cases. A stored height of 200 returns 200 px as is. With the default -1, a
     * special-layout ad returns 0. Any other ad converts 120 dp, for example to 360 px at density
     * 3.
     */
    protected final int computeLogoHeight() {
        int logoHeight = DEFAULT_LOGO_HEIGHT;
        if (mLogoHeightPx >= 0) {
            logoHeight = mLogoHeightPx;
        } else {
            FeedAd ad = this.adModel;
            if (SplashViewUtils.isSpecialLayoutAd(ad)) {
                logoHeight = 0;
            } else {
                logoHeight = AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, logoHeight);
            }
        }
        return logoHeight;
    }

    private void clearBackground() {
        RelativeLayout rootLayout = getRootLayout();
        if (rootLayout != null) {
            rootLayout.setBackground(null);
        }
    }

    /**
     * Does nothing without an ad model. It styles the skip button against the full duration before
     * the timer exists, so a tip due from the start appears without waiting for the first tick.
     */
    protected final void startCountDown() {
        if (this.adModel == null) {
            return;
        }

        // Asserts that no timer is live. Call cancelCountDown first when a fresh countdown is
        // needed.
        DebugAssert.checkTrue(null == mCountDownTimer, "不能重复倒计时");
        long showTime = getDisplayDuration();

        applySkipStyleIfDue(showTime);
        mCountDownTimer = new CountdownTimer(showTime) {
            @Override
            public final void onTick(long millisUntilFinished) {
                applySkipStyleIfDue(millisUntilFinished);
            }

            // mTimerDone is set even when canAutoSkip is true and timeOver is skipped, so the
            // helper still sees the countdown as finished.
            @Override
            public final void onFinish() {
                if (!canAutoSkip()) {
                    timeOver();
                }
                mTimerDone = true;
            }
        };
        mCountDownTimer.start();
    }
    /**
     * Defaults to 5000 ms. The ad's loadingShowTime is used only when it is above 1000. For
     * example, 3000 gives 3000, while 1000 or 800 both give 5000.
     */
    public final long getDisplayDuration() {
        long showTime = 5 * 1000;
        FeedAd ad = this.adModel;
        if (ad != null && ad.loadingShowTime > 1000) {
            showTime = ad.loadingShowTime;
        }
        return showTime;
    }
    private boolean isCountDownDone() {
        return mTimerDone;
    }

    /**
     * Same listener that setSplashData installs. It applies only to color-change jump modes and
     * skips ads whose click type is 2.
     */
    private void bindLogoTouchListener() {
        FeedAd ad = this.adModel;
        final ImageView logoView = mLogoView;
        if (logoView != null && ad != null && ad.getClickType() != 2) {
            int jumpModeType = ad.jumpModeType;
            if (jumpModeType == IJumpMode.MODE_COLOR_CHANGE || jumpModeType == IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP) {
                logoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reacts on touch-down only and only while the logo is visible, so the
                        // color shifts as soon as the finger lands.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (logoView.getVisibility() == View.VISIBLE) {
                                Context context = logoView.getContext();
                                applyColorChange();
                            }
                        }
                        return false;//false要返回否则无法触发点击
                    }
                });
            }
        }
    }

    /**
     * Posted, so the view is added on a later pass of the UI queue, after the views added in the
     * same pass. Added as the last child, it is drawn above the other children. Its callback keeps
     * only the touch-down position.
     */
    private void addTouchTraceView() {
        final ViewGroup contentLayout = mContentLayout;
        if (contentLayout == null) {
            return;
        }
        contentLayout.post(new Runnable() {
            @Override
            public void run() {
                View traceView = new View(contentLayout.getContext());
                contentLayout.addView(traceView);
                ClickTouchBinder.bindTouchListener(traceView, new ClickTouchBinder.TouchCallback() {
                    @Override
                    public void onTouchDown(AdDownUpPositionModel model) {
                        mDownUpPosition = model;
                    }

                    @Override
                    public void onDownPercent(float x, float y) {

                    }

                    @Override
                    public void onUpPosition(AdDownUpPositionModel model) {

                    }
                });
            }
        });
    }

    /**
     * Does nothing without a live timer. The same timer object is cancelled and started again, and
     * mTimerDone is cleared so the helper sees the countdown running.
     */
    public final void restartCountDown() {
        CountdownTimer countDownHelper = mCountDownTimer;
        if (countDownHelper == null) {
            return;
        }
        countDownHelper.cancel();
        countDownHelper.start();
        mTimerDone = false;
    }

    /**
     * Safe with no timer. Clearing the field is what allows a later startCountDown.
     */
    public final void cancelCountDown() {
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mTimerDone = false;
    }

    /**
     * Ignored for the long welcome style and for jump modes other than the two color-change modes.
     * Otherwise it sends jumpLightColor both to the hint helper's animation and to any
     * OnColorChangeListener registered in ComponentRegistry.
     */
    public final void applyColorChange() {
        FeedAd ad = this.adModel;
        if (ad == null) return;
        if (ad.showStyle != IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG && (ad.jumpModeType == IJumpMode.MODE_COLOR_CHANGE || ad.jumpModeType == IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP)) {
            SplashJumpHintViewHelper splashViewHelper = mSplashViewHelper;
            if (null != splashViewHelper) {
                splashViewHelper.animateHintColor(ad.jumpLightColor);
            }
            OnColorChangeListener colorChangeListener = ComponentRegistry.InstanceHolder.INSTANCE.get(OnColorChangeListener.class);
            if (null != colorChangeListener) {
                colorChangeListener.onChangeColor(ad.jumpLightColor);
            }
        }

    }

    /**
     * Hidden pauses the timer; visible resumes it only if it is paused, so a running timer is not
     * resumed twice.
     */
    @Override
    public final void onVisibilityChanged(boolean visibility) {
        if (mCountDownTimer != null) {
            if (visibility) {
                if (mCountDownTimer.paused) {
                    mCountDownTimer.resume();
                }
            } else {
                mCountDownTimer.pause();
            }
        }

        // For the shake view, hiding marks it paused, unregisters the shaker and cancels and drops
        // any shake animation. Showing re-registers only a sensor marked paused, so a sensor that
        // never paused is not registered a second time.
        SplashJumpHintViewHelper splashViewHelper = mSplashViewHelper;
        if (null != splashViewHelper) {
            if (visibility) {
                ShakeSensorView sensorView = splashViewHelper.shakeView;
                if (null != sensorView) {
                    Logger2.writeToFile("ShakeSensorView : onPageResume");
                    if (null != sensorView.shaker && sensorView.paused) {
                        sensorView.paused = false;
                        sensorView.shaker.register();
                    }
                }
            } else {
                ShakeSensorView sensorView = splashViewHelper.shakeView;
                if (null != sensorView) {
                    Logger2.writeToFile("ShakeSensorView : onPagePause");
                    if (null != sensorView.shaker) {
                        sensorView.paused = true;
                        sensorView.shaker.unregister();
                        if (null != sensorView.shakeAnimator) {
                            sensorView.shakeAnimator.cancel();
                            sensorView.shakeAnimator = null;
                        }
                    }
                }
            }

        }
    }

    /**
     * Always returns false.
     */
    public final boolean isClickable() {
        return false;
    }

    /** The splash root left the window: the ad is over. */
    @Override
    public final void onDetached() {
        destroy();
    }

    /**
     * Order of teardown: dismiss the hint helper's confirm dialog, remove its pending timeout task
     * from the UI thread, cancel the countdown, then stop the shimmer. Every call, repeated ones
     * included, also triggers PreloadAdManager.fetchPreloadConfig.
     */
    public final void destroy() {
        SplashJumpHintViewHelper helper = mSplashViewHelper;
        if (helper != null) {
            CommonDialog dialog = helper.confirmDialog;
            if (dialog != null) {
                dialog.dismiss();
                helper.confirmDialog = null;
            }

            TaskManager.getInstance().removeUiThread(helper.timeoutTask);
        }
        cancelCountDown();

        if (mShimmerHelper != null) {
            mShimmerHelper.stop();
        }

        PreloadAdManager.fetchPreloadConfig();
    }

    @Override
    @CallSuper
    public void setSplashInteractionListener(ISplashAd.IAdInteractionListener listener) {
        this.mInteractionListener = listener;
    }

    /**
     * Always returns null.
     */
    @Override
    public Map<String, Object> getOtherInfo() {
        return null;
    }

    /**
     * The first call builds the view tree; later calls return the same root and do not store the
     * new arguments.
     */
    @Override
    public final View getFullScreenView(Drawable logoDrawable, Drawable backgroundDrawable, IFragmentManager fragmentManager) {
        if (mRootLayout != null) {
            return mRootLayout;
        }
        this.mFragmentManager = fragmentManager;
        this.mBackgroundDrawable = backgroundDrawable;
        this.mBrandLogoDrawable = logoDrawable;
        final Context context = XmAdSdk.InstanceHolder.getInstance().context;
        SplashRootView root = new SplashRootView(context);
        // -1 is MATCH_PARENT on both axes, so the root fills its parent.
        root.setLayoutParams(new  ViewGroup.LayoutParams(-1, -1));
        root.listener = this;
        mRootLayout = root;

        // Special-layout ads have no logo strip, so the root doubles as the content layout and
        // mLogoView stays null.
        if (SplashViewUtils.isSpecialLayoutAd(this.adModel)) {
            mContentLayout = root;
        } else {
            ImageView logoView = createLogoView(context, logoDrawable);
            mLogoView = logoView;
            root.addView(logoView);
            root.setBackgroundColor(Color.WHITE);


            RelativeLayout contentLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            // The content layout ends above the logo, which relies on createLogoView having given
            // the logo its id.
            params.addRule(RelativeLayout.ABOVE, mLogoView.getId());
            contentLayout.setLayoutParams(params);
            root.addView(contentLayout);
            mContentLayout = contentLayout;
        }
        // The skip layout is inflated into the root before the subclass fills the content, so the
        // skip views already exist when attachToContainer runs. Because it is added after the
        // content layout, it is drawn above it.
        bindSkipLayout(root);
        attachToContainer((ViewGroup) mContentLayout);
        return mRootLayout;
    }

    /**
     * Subclass hook that places the actual ad view. For special-layout ads the container is the
     * root itself.
     */
    protected abstract void attachToContainer(ViewGroup container);

    /**
     * Bottom-aligned, full width, with the height from computeLogoHeight. Setting a click listener
     * makes the logo clickable, so touches on the strip are handled here rather than passing to
     * views behind it; the listener itself only logs.
     */
    private ImageView createLogoView(Context context, Drawable logoDrawable) {
        ImageView logoView = new ImageView(context);
        logoView.setId(ResourceHelper.getId(context, "xm_ad_logo_id"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, computeLogoHeight());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        logoView.setLayoutParams(params);
        logoView.setImageDrawable(logoDrawable);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.writeToFile("getXmAdLogo onClick");
            }
        });
        return logoView;
    }

    /**
     * Guarded by mAdSkipped only, so a skip after a click still notifies the listener. It reports
     * source 1.
     */
    public final void skipSplash() {
        if (mAdSkipped) {
            Logger2.error("SplashAd", "isAdSkiped is true");
            return;
        }
        mAdSkipped = true;
        ISplashAd.IAdInteractionListener listener = this.mInteractionListener;
        if (listener != null) {
            listener.onAdSkip();
        }

        reportSkipEvent(1);
    }

    /**
     * Skips silently after a click or skip, so the listener receives one ending. Otherwise it
     * fires once and reports source 2.
     */
    protected final void timeOver() {
        if (mTimeOver) {
            Logger2.error("SplashAd", "isAdTimeOvered is true");
            return;
        }
        if (mAdClicked || mAdSkipped) {
            return;
        }
        mTimeOver = true;
        ISplashAd.IAdInteractionListener listener = this.mInteractionListener;
        if (listener != null) {
            listener.onAdTimeOver();
        }

        reportSkipEvent(2);
    }

    /**
     * Sends the source code, the load progress (0 without a state), the last shake speed and the
     * ad to the dispatcher.
     */
    protected final void reportSkipEvent(int reportSource) {
        SplashAdState state = mSplashState;
        DpCallbackDispatcher.SingletonHolder.getInstance().notifyStateChanged(
                reportSource,
                state != null ? state.progress : 0,
                mShakeSpeed, adModel);
    }

    /**
     * True for the long welcome style with button text, and for special-layout ads whose jump mode
     * is interact, screen eraser or shake. For these ads, skip position 4 is replaced with 2.
     */
    private static boolean isSpecialAd(@NonNull FeedAd ad) {
        if (ad.showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG && !TextUtils.isEmpty(ad.buttonText)) {
            return true;
        }

        if (SplashViewUtils.isSpecialLayoutAd(ad)) {
            switch (ad.jumpModeType) {
                case IJumpMode.MODE_INTERACT:
                case IJumpMode.MODE_SCREEN_ERASER:
                case IJumpMode.MODE_YAO_YI_YAO:
                    return true;
            }
        }
        return false;
    }

    /**
     * The inflater is wrapped through FactoryInstaller before use.
     */
    private void bindSkipLayout(RelativeLayout root) {
        final Context context = root.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater = FactoryInstaller.wrapInflater(inflater);
        // With attachToRoot true, inflate returns the root rather than the inflated layout, so the
        // findViewById calls below search the whole root.
        View skipLayout = inflater.inflate(ResourceHelper.getLayoutId(context, "xm_ad_splash_skip_layout"), root, true);

        mCountDownText = skipLayout.findViewById(ResourceHelper.getId(context, "host_count_down_text"));
        // Passes null when the activity is gone or there is no reference.
        SplashViewUtils.applyStatusBarOffset(mActivityRef != null ? mActivityRef.get() : null, mCountDownText);

        mCountDownClickLayout = skipLayout.findViewById(ResourceHelper.getId(context, "host_count_down_click_lay"));
        mNoClickView = skipLayout.findViewById(ResourceHelper.getId(context, "host_count_down_click_lay_no_click_view"));
    }

    /**
     * skipAdTipAppearTime is in seconds; the tip is due once the remaining time is at or below it.
     * With 3 s, 4000 ms left gives false and 2500 ms gives true. With no positive value the
     * threshold is Integer.MAX_VALUE, so the tip is due at any normal remaining time.
     */
    public  static boolean isSkipTipDue(FeedAd ad, long timeUntilFinish) {
        long showTime = Integer.MAX_VALUE;
        if (ad != null && ad.skipAdTipAppearTime > 0) {
            showTime = ad.skipAdTipAppearTime * 1000;
        }
        return showTime >= timeUntilFinish;
    }


    /**
     * Preview ads are neither reported nor dispatched. Otherwise BaseAd's reportShow runs before
     * AdEventDispatcher receives the success and cache flags.
     */
    public final void showAdWithReport(boolean isSuc, boolean isFromCache, final ReportBuilderHandler handler) {
        if (adModel != null && adModel.previewAd) {
            return;
        }
        super.reportShow(handler);
        AdEventDispatcher.SingletonHolder.getInstance().onAdState(adModel, isSuc, isFromCache);
    }

    /**
     * Called with the full duration by startCountDown and with the remaining time on every tick.
     */
    public final void applySkipStyleIfDue(long timeUntilFinish) {
        if (isSkipTipDue(this.adModel, timeUntilFinish)) {
            applySkipStyle(this.adModel);
        }
    }

    /**
     * Applies the same position rules as the layout block in applySkipStyle and shares the
     * mSkipLayoutApplied flag, so only the first of the two to run changes the layout.
     */
    private void applySkipLayout(FeedAd ad, int logoViewHeight) {
        if (ad != null && !mSkipLayoutApplied) {
            mSkipLayoutApplied = true;
            final Context context = XmAdSdk.InstanceHolder.getInstance().context;
            TextView skipText = getCountDownText();
            if (null == skipText) return;
            RelativeLayout.LayoutParams skipTextLp = (RelativeLayout.LayoutParams) skipText.getLayoutParams();
            if (null == skipTextLp) return;

            // Clears all three vertical rules first, so only the rule chosen below applies. A
            // position type other than 4 or 6 adds none of them.
            skipTextLp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            skipTextLp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            skipTextLp.removeRule(RelativeLayout.ALIGN_TOP);

            // These two steps write back into the ad model, so later reads of skipTipPositionType
            // see 2.
            if (ad.skipTipPositionType == 4 && isSpecialAd(ad)) {
                ad.skipTipPositionType = 2;
            }

            if (ad.jumpModeType == IJumpMode.MODE_SCREEN_ERASER) {
                ad.skipTipPositionType = 2;
            }

            // Type 6 puts the button at the bottom right, with 16 dp from the right and 24 dp from
            // the bottom.
            if (ad.skipTipPositionType == 6) {
                skipTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                int rightMargin = AdCommonUtils.dpToPx(context, 16);
                int bottomMargin = AdCommonUtils.dpToPx(context, 16 + 8);
                skipTextLp.setMargins(0, 0, rightMargin, bottomMargin);


                Drawable drawable = null;
                // A logo height of 0 means the content reaches the bottom edge, so the plain
                // background with white text is used. With a strip, the variant with grey text is
                // used.
                if (logoViewHeight == 0) {
                    drawable = context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "xm_ad_host_welcome_skip_bg"));
                    mCountDownText.setBackground(drawable);
                    mCountDownText.setTextColor(Color.WHITE);
                } else {
                    drawable = context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "xm_ad_host_welcome_skip_bg_down"));
                    mCountDownText.setBackground(drawable);
                    mCountDownText.setTextColor(Color.parseColor("#ff999999"));
                }
            } else if (ad.skipTipPositionType == 4) {
                Drawable drawable = null;
                if (logoViewHeight == 0) {
                    skipTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    int rightMargin = AdCommonUtils.dpToPx(context, 16);
                    int bottomMargin = AdCommonUtils.dpToPx(context, 102);
                    skipTextLp.setMargins(0, 0, rightMargin, bottomMargin);

                    drawable = context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "xm_ad_host_welcome_skip_bg"));
                    mCountDownText.setBackground(drawable);
                    mCountDownText.setTextColor(Color.WHITE);
                } else {
                    if (mLogoView != null) {
                        skipTextLp.addRule(RelativeLayout.ALIGN_TOP, mLogoView.getId());
                    }
                    skipTextLp.setMargins(0, AdCommonUtils.dpToPx(context, 16), AdCommonUtils.dpToPx(context, 16), 0);

                    drawable = context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "xm_ad_host_welcome_skip_bg_down"));

                    mCountDownText.setBackground(drawable);
                    mCountDownText.setTextColor(Color.parseColor("#ff999999"));
                }
            }
            mCountDownText.setLayoutParams(skipTextLp);
        }
    }

    /**
     * Returns until setSplashData has run. If the skip text is still missing, one runnable is
     * posted to the UI thread and calls this method again.
     */
    public final void applySkipStyle(@Nullable FeedAd ad) {

        if (ad == null || !mSplashDataReady) { return; }


        if (null == mCountDownText) {
            if (!mRetryPending) {
                TaskManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRetryPending = true;
                        applySkipStyle(ad);
                    }
                });
            }
            return;
        }

        // Read before the layout block because the chosen background and text color depend on
        // whether a logo strip exists.
        int logoViewHeight = getLogoViewHeight();
        if (ad != null && !mSkipLayoutApplied) {
            mSkipLayoutApplied = true;
            final Context context = XmAdSdk.InstanceHolder.getInstance().context;
            TextView skipText = getCountDownText();
            if (null != skipText) {
                RelativeLayout.LayoutParams skipTextLp = (RelativeLayout.LayoutParams) skipText.getLayoutParams();
                if (null != skipTextLp) {

                    skipTextLp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    skipTextLp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    skipTextLp.removeRule(RelativeLayout.ALIGN_TOP);

                    // Same special-ad rule as isSpecialAd: type 4 becomes 2 for those ads. The
                    // screen eraser mode forces 2 in every case.
                    if (ad.skipTipPositionType == 4) {
                        boolean isSpecialAd = (ad.showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG && !TextUtils.isEmpty(ad.buttonText))
                                || (SplashViewUtils.isSpecialLayoutAd(ad) && (ad.jumpModeType == IJumpMode.MODE_INTERACT || ad.jumpModeType == IJumpMode.MODE_SCREEN_ERASER || ad.jumpModeType == IJumpMode.MODE_YAO_YI_YAO));
                        if (isSpecialAd) {
                            ad.skipTipPositionType = 2;
                        }
                    }

                    if (ad.jumpModeType == IJumpMode.MODE_SCREEN_ERASER) {
                        ad.skipTipPositionType = 2;
                    }

                    if (ad.skipTipPositionType == 6) {
                        skipTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                        int rightMargin = AdCommonUtils.dpToPx(context, 16);
                        int bottomMargin = AdCommonUtils.dpToPx(context, 16 + 8);
                        skipTextLp.setMargins(0, 0, rightMargin, bottomMargin);


                        Drawable drawable = null;
                        if (logoViewHeight == 0) {
                            drawable = context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "xm_ad_host_welcome_skip_bg"));
                            mCountDownText.setBackground(drawable);
                            mCountDownText.setTextColor(Color.WHITE);
                        } else {
                            drawable = context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "xm_ad_host_welcome_skip_bg_down"));
                            mCountDownText.setBackground(drawable);
                            mCountDownText.setTextColor(Color.parseColor("#ff999999"));
                        }
                    } else if (ad.skipTipPositionType == 4) {
                        Drawable drawable = null;
                        if (logoViewHeight == 0) {
                            skipTextLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            int rightMargin = AdCommonUtils.dpToPx(context, 16);
                            int bottomMargin = AdCommonUtils.dpToPx(context, 102);
                            skipTextLp.setMargins(0, 0, rightMargin, bottomMargin);

                            drawable = context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "xm_ad_host_welcome_skip_bg"));
                            mCountDownText.setBackground(drawable);
                            mCountDownText.setTextColor(Color.WHITE);
                        } else {
                            if (mLogoView != null) {
                                skipTextLp.addRule(RelativeLayout.ALIGN_TOP, mLogoView.getId());
                            }
                            skipTextLp.setMargins(0, AdCommonUtils.dpToPx(context, 16), AdCommonUtils.dpToPx(context, 16), 0);

                            drawable = context.getResources().getDrawable(ResourceHelper.getDrawableId(context, "xm_ad_host_welcome_skip_bg_down"));

                            mCountDownText.setBackground(drawable);
                            mCountDownText.setTextColor(Color.parseColor("#ff999999"));
                        }
                    }
                    mCountDownText.setLayoutParams(skipTextLp);
                }
            }
        }

        // skipTipStyle 1 selects the longer label; any other value selects the short one. The
        // label is set on every call.
        mCountDownText.setText(ad.skipTipStyle == 1 ? "跳过广告" : "跳过");

        // The click area is wired only while it is not yet visible. Making it visible at the end
        // turns this block into a one-time setup, which also keeps the padding below from being
        // added twice.
        if (mCountDownClickLayout != null && mCountDownClickLayout.getVisibility() != View.VISIBLE) {
            RelativeLayout contentLayout = this.mContentLayout;
            CanInterceptView noClickView = this.mNoClickView;
            View countDownClickLayout = this.mCountDownClickLayout;

            // With aroundSkipTouchType 1, the no-click view guards the skip area.
            // clickableAreaType 1 sizes it with margins; any other value gives it a
            // HitRectIntercept over the content layout. The no-op click listener makes it absorb
            // taps. Without that touch type, the margins go on the click layout itself.
            if (ad != null && ad.aroundSkipTouchType == 1 && noClickView != null) {
                if (ad.clickableAreaType == 1) {
                    SplashViewUtils.setSkipViewMargin(noClickView, ad);
                } else {
                    noClickView.setIntercept(new HitRectIntercept(ad, contentLayout));
                }
                noClickView.setOnClickListener(new NoOpClickListener());
                noClickView.setVisibility(View.VISIBLE);
            } else {
                SplashViewUtils.setSkipViewMargin(countDownClickLayout, ad);
            }


            View countDownTextView = mCountDownText;
            if (null != ad) {
                // Adds the skip size in dp to the existing padding on both sides. For example,
                // horizontal 4 and vertical 2 add 4 dp left and right and 2 dp top and bottom.
                DisplayMargin skipSize = ad.skipSize;
                if (null != skipSize) {
                    countDownTextView.setPadding(
                            countDownTextView.getPaddingLeft() + AdCommonUtils.dpToPx(countDownTextView.getContext(), (float) skipSize.horizontal),
                            countDownTextView.getPaddingTop() + AdCommonUtils.dpToPx(countDownTextView.getContext(), (float) skipSize.vertical),
                            countDownTextView.getPaddingRight() + AdCommonUtils.dpToPx(countDownTextView.getContext(), (float) skipSize.horizontal),
                            countDownTextView.getPaddingBottom() + AdCommonUtils.dpToPx(countDownTextView.getContext(), (float) skipSize.vertical)
                    );
                }
            }


            // Same sequence as onSkipClick, using the ad passed in rather than the field.
            mCountDownClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DpCallbackDispatcher.SingletonHolder.getInstance().notifySplashSkip(ad);
                    if (!canAutoSkip()) {
                        skipSplash();
                    }
                }
            });
            mCountDownClickLayout.setVisibility(View.VISIBLE);
        }
        mCountDownText.setVisibility(View.VISIBLE);
    }

    /**
     * Subclasses must call super. This sets mSplashDataReady and the state that applySkipStyle,
     * reportSkipEvent and the hint helper depend on. It may run before the countdown starts, since
     * it styles the skip button itself when the tip is already due at the full duration.
     */
    @CallSuper
    protected void setSplashData(@Nullable final SplashAdState splashState) {
        mSplashDataReady = true;
        mSplashState = splashState;
        final long showTime = getDisplayDuration();
        if (isSkipTipDue(adModel, showTime)) {
            applySkipStyle(adModel);
        }
        applyDefaultBackground();

        boolean isDataReady = false;
        if (splashState != null) {
            // States 1 and 2 count as data ready. The shimmer below starts only when the state is
            // neither, or null.
            isDataReady = splashState.state == 2 || splashState.state == 1;
        }
        final FeedAd ad = this.adModel;
        if (ad != null) {
            // Guidance is considered only when AdErrorChecker.hasAdType returns false for the ad.
            if (!AdErrorChecker.hasAdType(ad)) {
                if (ad != null) {
                    int jumpModeType = ad.jumpModeType;
                    // For jump mode -1, guidance text is dropped when jump text or an interactive
                    // ad is requested. For any other mode it is dropped unless the mode is
                    // MODE_NO_JUMP_TAG. Either way the change is written into the ad model.
                    if (jumpModeType == -1) {
                        if ((ad.needShowJumpText == 1 || ad.interactAdType == 1)
                                && !TextUtils.isEmpty(ad.guidanceText)) {
                            ad.guidanceText = null;
                        }
                    } else {
                        if (jumpModeType != IJumpMode.MODE_NO_JUMP_TAG) {
                            ad.guidanceText = null;
                        }
                    }
                }

                final Context context = XmAdSdk.InstanceHolder.getInstance().context;
                ViewGroup contentLayout = getContentLayout();


                // Needs non-empty text, a content layout and a click type other than 2.
                if (!TextUtils.isEmpty(ad.guidanceText) && contentLayout != null && ad.getClickType() != 2) {

                    LayoutInflater inflater = LayoutInflater.from(context);
                    inflater = FactoryInstaller.wrapInflater(inflater);
                    View guideView = inflater.inflate(ResourceHelper.getLayoutId(context, "xm_ad_host_welcome_ad_guidance_view"), null, false);
                    RelativeLayout.LayoutParams guideLp = new RelativeLayout.LayoutParams(-2, -2);
                    guideLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    guideLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // Bottom margin as a fraction of screen height. For a 2400 px screen, 2400 ×
                    // 0.11367754 = 272.8, truncated to 272 px.
                    guideLp.bottomMargin = (int) (DeviceUtils.getScreenHeight(context) * 0.11367754f);
                    guideView.setLayoutParams(guideLp);
                    contentLayout.addView(guideView);

                    ShimmerTextView guideText = guideView.findViewById(ResourceHelper.getId(context, "host_guldance_text"));
                    guideText.setText(ad.guidanceText);
                    if (!isDataReady) {
                        mShimmerHelper = new ShimmerHelper();
                        guideText.setReflectionColor(Color.GRAY);
                        ShimmerHelper shimmerHelper = mShimmerHelper;
                        shimmerHelper.duration = 2000L;
                        ObjectAnimator animator = shimmerHelper.animator;
                        // A shimmer already running is not restarted. If the text view is not set
                        // up yet, the start runnable waits for its setup callback; otherwise it
                        // runs at once.
                        if (!(animator != null && animator.isRunning())) {
                            Runnable runnable = new ShimmerStartRunnable(shimmerHelper, guideText);
                            if (!guideText.isSetUp()) {
                                guideText.setAnimationSetupCallback(new ShimmerSetupCallback(shimmerHelper, runnable));
                            } else {
                                runnable.run();
                            }
                        }
                    }
                }
            }
        }


        final Activity activity = getActivityRef().get();
        // The hint helper needs a live activity; without one no jump hint is shown.
        if (ad != null && activity != null) {
            // The helper is built once, so a second call keeps callbacks bound to the first
            // splashState.
            if (mSplashViewHelper == null) {
                // This bridge connects the helper back to this view. Clicks reach
                // onDownUpPositionChanged with a null position: isReset is false for a full click
                // and true for a click only recorded. Countdown calls reach the timer methods
                // here.
                mSplashViewHelper = new SplashJumpHintViewHelper(new SplashAdView() {

                    @Override
                    public void handleClick(ReportBuilderCallback callback) {
                        onDownUpPositionChanged(null, callback, false);
                    }

                    @Override
                    public void recordClickOnly(ReportBuilderCallback callback) {
                        onDownUpPositionChanged(null, callback, true);
                    }

                    @Override
                    public void attachView(View view, ViewGroup.LayoutParams params, boolean reportClick, View reportClickAnchor) {
                        RelativeLayout rootLayout = getRootLayout();

                        if (null != rootLayout) {

                            // The jump view gets a fixed id so it can be found later by resource
                            // id.
                            if (view instanceof SplashAdHintGotoOtherAppView) {
                                view.setId(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_jump_view_id"));
                            }

                            ViewGroup contentLayout = getContentLayout();
                            View flipAreaView = rootLayout.findViewById(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_flip_area_view_id"));

                            // In the single-layout case the view goes just below the flip area
                            // when one exists. Otherwise it goes at index 1, above the first child
                            // and below the rest.
                            if (rootLayout == contentLayout) {
                                if (null != flipAreaView) {
                                    rootLayout.addView(view, rootLayout.indexOfChild(flipAreaView), params);
                                } else {
                                    rootLayout.addView(view, 1, params);
                                }
                            } else if (null != contentLayout) {
                                // A negative bottom margin is moved into bottom padding. Margin
                                // -20 with padding 50 becomes margin 0 and padding 30. Margin -60
                                // with padding 50 gives -10, so the padding is left as is.
                                boolean hasMargin = params instanceof ViewGroup.MarginLayoutParams;
                                if (hasMargin) {
                                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                                    if (marginParams.bottomMargin < 0) {
                                        int paddingDiff = marginParams.bottomMargin;
                                        marginParams.bottomMargin = 0;
                                        paddingDiff += view.getPaddingBottom();
                                        if (paddingDiff > 0 && null != view) {
                                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingDiff);
                                        }
                                    }
                                }
                                // When a flip area exists, the view is placed in the root instead
                                // of the content layout. Its bottom margin is raised by the logo
                                // height (e.g. 0 + 360 px) so it stays above the strip.
                                if (null != flipAreaView) {
                                    if (hasMargin) {
                                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                                        marginParams.bottomMargin += computeLogoHeight();
                                    }
                                    rootLayout.addView(view, rootLayout.indexOfChild(flipAreaView), params);
                                } else {
                                    contentLayout.addView(view, params);
                                }
                            }

                        }
                        if (Logger2.enabled) {
                            Logger2.writeToFile("addJumpView  " + Log.getStackTraceString(new Throwable()));
                        }
                        // When the view does not report its own clicks, its bounds (or the
                        // anchor's) are set on the no-click view as an intercept.
                        if (!reportClick) {
                            SplashViewUtils.setupBoundsIntercept(ad, reportClickAnchor != null ? reportClickAnchor : view, AbstractSplashAdView.this.mNoClickView);
                        }
                    }

                    @Override
                    public boolean isReady() {
                        // Ready only for state 3, read from the splashState captured in the first
                        // call.
                        return splashState != null && splashState.state == 3;
                    }

                    @Override
                    public boolean isSplashCountDownDone() {
                        return isCountDownDone();
                    }

                    @Override
                    public void restartSplashCountDown() {
                        restartCountDown();
                    }

                    @Override
                    public void finishByTimeOver() {
                        timeOver();
                    }

                    @Override
                    public void cancelSplashCountDown() {
                        cancelCountDown();
                    }

                    @Override
                    public void setShakeSpeed(int speed) {
                        mShakeSpeed = speed;
                    }
                });
            }

            SplashJumpHintViewHelper helper = mSplashViewHelper;
            ImageView logoView = getLogoView();
            // A logo height of 0 means the ad fills the screen, which the helper receives as
            // invertible.
            int logoHeight = logoView != null ? logoView.getLayoutParams().height : 0;
            boolean invertible = logoHeight == 0;
            if (ad != null) {
                int jumpModeType = ad.jumpModeType;
                // Mode -1 shows the go-to-other-app hint when the ad's hint is valid. Otherwise it
                // shows the interactive sensor only for interactAdType 1.
                if (jumpModeType == -1) {
                    if (SplashAdHintGotoOtherAppView.isValidHint(ad)) {
                        helper.showHintView(jumpModeType, XmAdSdk.InstanceHolder.getInstance().context, ad, invertible, null);
                    } else if (ad != null && ad.interactAdType == 1) {
                        helper.showInteractiveSensor(activity, ad, invertible);
                    }
                } else {
                    // Unlisted modes, MODE_NO_JUMP_TAG included, show no hint.
                    switch (jumpModeType) {
                        case IJumpMode.MODE_HIGH_LIGHT:
                        case IJumpMode.MODE_COLOR_CHANGE:
                        case IJumpMode.MODE_BUTTON_NIHONG:
                        case IJumpMode.MODE_BUTTON_WAVE:
                        case IJumpMode.MODE_BUTTON_ONLY_LIMIT_TOUCH:
                        case IJumpMode.MODE_DISCO_LIGHT:
                            helper.showHintView(jumpModeType, XmAdSdk.InstanceHolder.getInstance().context, ad, invertible, null);
                            break;
                        case IJumpMode.MODE_INTERACT:
                            helper.showInteractiveSensor(activity, ad, invertible);
                            break;
                        case IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP:
                            // The hint, the mask under it and the sliding hand.
                            helper.showHintView(jumpModeType, XmAdSdk.InstanceHolder.getInstance().context, ad, invertible, null);
                            helper.addJumpHintMask();
                            helper.showLottieHint(invertible);
                            break;
                        case IJumpMode.MODE_SCREEN_ERASER:
                            helper.showEraserView(XmAdSdk.InstanceHolder.getInstance().context, ad);
                            break;
                        case IJumpMode.MODE_YAO_YI_YAO:
                            helper.showShakeView(XmAdSdk.InstanceHolder.getInstance().context, ad, invertible);
                            break;
                        default:
                            break;
                    }
                }
            }
        }


        // Same touch listener as bindLogoTouchListener; a null logo view, as in special-layout
        // ads, skips it.
        final ImageView logoView = getLogoView();
        if (logoView != null && ad != null) {
            if (ad.getClickType() != 2
                    && (ad.jumpModeType == IJumpMode.MODE_COLOR_CHANGE || ad.jumpModeType == IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP)) {
                logoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (logoView.getVisibility() == View.VISIBLE) {
                                Context context = logoView.getContext();
                                applyColorChange();
                            }
                        }
                        return false;//false要返回否则无法触发点击
                    }
                });
            }
        }

        // Same trace view as addTouchTraceView; each call of setSplashData adds another one.
        final ViewGroup contentLayout = getContentLayout();
        if (null != contentLayout) {
            contentLayout.post(new Runnable() {
                @Override
                public void run() {
                    View traceView = new View(contentLayout.getContext());
                    contentLayout.addView(traceView);
                    ClickTouchBinder.bindTouchListener(traceView, new ClickTouchBinder.TouchCallback() {
                        @Override
                        public void onTouchDown(AdDownUpPositionModel model) {
                            mDownUpPosition = model;
                        }

                        @Override
                        public void onDownPercent(float x, float y) {

                        }

                        @Override
                        public void onUpPosition(AdDownUpPositionModel model) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Subclass hook with an empty default. Calls from the hint helper always pass a null position.
     */
    protected void onDownUpPositionChanged(AdDownUpPositionModel model, ReportBuilderCallback callback, boolean isReset) {}

    /**
     * Always returns false.
     */
    @Override
    public final boolean hasCustomClickViews() {
        return false;
    }

    /**
     * Same helper setup as in setSplashData, with two differences. It passes this as the
     * SplashClickInterceptHost when the subclass implements it. It returns right after the mode -1
     * branch.
     */
    private void bindAdInteraction(final FeedAd ad, final SplashAdState splashState) {
        final Activity activity = getActivityRef().get();
        if (ad != null && activity != null) {
            if (mSplashViewHelper == null) {
                mSplashViewHelper = new SplashJumpHintViewHelper(new SplashAdView() {

                    @Override
                    public void handleClick(ReportBuilderCallback callback) {
                        onDownUpPositionChanged(null, callback, false);
                    }

                    @Override
                    public void recordClickOnly(ReportBuilderCallback callback) {
                        onDownUpPositionChanged(null, callback, true);
                    }

                    @Override
                    public void attachView(View view, ViewGroup.LayoutParams params, boolean reportClick, View reportClickAnchor) {
                        RelativeLayout rootLayout = getRootLayout();

                        if (null != rootLayout) {

                            if (view instanceof SplashAdHintGotoOtherAppView) {
                                view.setId(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_jump_view_id"));
                            }

                            ViewGroup contentLayout = getContentLayout();
                            View flipAreaView = rootLayout.findViewById(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_flip_area_view_id"));

                            if (rootLayout == contentLayout) {
                                if (null != flipAreaView) {
                                    rootLayout.addView(view, rootLayout.indexOfChild(flipAreaView), params);
                                } else {
                                    rootLayout.addView(view, 1, params);
                                }
                            } else if (null != contentLayout) {
                                boolean hasMargin = params instanceof ViewGroup.MarginLayoutParams;
                                if (hasMargin) {
                                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                                    if (marginParams.bottomMargin < 0) {
                                        int paddingDiff = marginParams.bottomMargin;
                                        marginParams.bottomMargin = 0;
                                        paddingDiff += view.getPaddingBottom();
                                        if (paddingDiff > 0 && null != view) {
                                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingDiff);
                                        }
                                    }
                                }
                                if (null != flipAreaView) {
                                    if (hasMargin) {
                                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                                        marginParams.bottomMargin += computeLogoHeight();
                                    }
                                    rootLayout.addView(view, rootLayout.indexOfChild(flipAreaView), params);
                                } else {
                                    contentLayout.addView(view, params);
                                }
                            }

                        }
                        if (Logger2.enabled) {
                            Logger2.writeToFile("addJumpView  " + Log.getStackTraceString(new Throwable()));
                        }
                        if (!reportClick) {
                            SplashViewUtils.setupBoundsIntercept(ad, reportClickAnchor != null ? reportClickAnchor : view, AbstractSplashAdView.this.mNoClickView);
                        }
                    }

                    @Override
                    public boolean isReady() {
                        return splashState != null && splashState.state == 3;
                    }

                    @Override
                    public boolean isSplashCountDownDone() {
                        return isCountDownDone();
                    }

                    @Override
                    public void restartSplashCountDown() {
                        restartCountDown();
                    }

                    @Override
                    public void finishByTimeOver() {
                        timeOver();
                    }

                    @Override
                    public void cancelSplashCountDown() {
                        cancelCountDown();
                    }

                    @Override
                    public void setShakeSpeed(int speed) {
                        mShakeSpeed = speed;
                    }
                });
            }

            // Stays null unless the concrete subclass implements SplashClickInterceptHost. It is
            // passed to showHintView only.
            SplashClickInterceptHost invertHost = null;
            if (this instanceof SplashClickInterceptHost) {
                invertHost = (SplashClickInterceptHost) this;
            }
            SplashJumpHintViewHelper helper = mSplashViewHelper;
            ImageView logoView = getLogoView();
            int logoHeight = logoView != null ? logoView.getLayoutParams().height : 0;
            boolean invertible = logoHeight == 0;
            if (ad != null) {
                int jumpModeType = ad.jumpModeType;
                if (jumpModeType == -1) {
                    if (SplashAdHintGotoOtherAppView.isValidHint(ad)) {
                        helper.showHintView(jumpModeType, XmAdSdk.InstanceHolder.getInstance().context, ad, invertible, invertHost);
                        return;
                    }
                    if (ad != null && ad.interactAdType == 1) {
                        helper.showInteractiveSensor(activity, ad, invertible);
                    }
                    return;
                }
                switch (jumpModeType) {
                    case IJumpMode.MODE_HIGH_LIGHT:
                    case IJumpMode.MODE_COLOR_CHANGE:
                    case IJumpMode.MODE_BUTTON_NIHONG:
                    case IJumpMode.MODE_BUTTON_WAVE:
                    case IJumpMode.MODE_BUTTON_ONLY_LIMIT_TOUCH:
                    case IJumpMode.MODE_DISCO_LIGHT:
                        helper.showHintView(jumpModeType, XmAdSdk.InstanceHolder.getInstance().context, ad, invertible, invertHost);
                        break;
                    case IJumpMode.MODE_INTERACT:
                        helper.showInteractiveSensor(activity, ad, invertible);
                        break;
                    case IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP:
                        // The hint, the mask under it and the sliding hand.
                        helper.showHintView(jumpModeType, XmAdSdk.InstanceHolder.getInstance().context, ad, invertible, invertHost);
                        helper.addJumpHintMask();
                        helper.showLottieHint(invertible);
                        break;
                    case IJumpMode.MODE_SCREEN_ERASER:
                        helper.showEraserView(XmAdSdk.InstanceHolder.getInstance().context, ad);
                        break;
                    case IJumpMode.MODE_YAO_YI_YAO:
                        helper.showShakeView(XmAdSdk.InstanceHolder.getInstance().context, ad, invertible);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Same guidance rules as setSplashData, except that the shimmer is gated on hasLogo being
     * false rather than on the load state.
     */
    private void showGuidance(FeedAd ad, boolean hasLogo) {
        if (ad != null && !AdErrorChecker.hasAdType(ad)) {
            if (ad != null) {
                int jumpModeType = ad.jumpModeType;
                if (jumpModeType == -1) {
                    if ((ad.needShowJumpText == 1 || ad.interactAdType == 1)
                            && !TextUtils.isEmpty(ad.guidanceText)) {
                        ad.guidanceText = null;
                    }
                } else {
                    if (jumpModeType != IJumpMode.MODE_NO_JUMP_TAG) {
                        ad.guidanceText = null;
                    }
                }
            }

            final Context context = XmAdSdk.InstanceHolder.getInstance().context;
            ViewGroup contentLayout = getContentLayout();
            if (!TextUtils.isEmpty(ad.guidanceText) && contentLayout != null && ad.getClickType() != 2) {

                LayoutInflater inflater = LayoutInflater.from(context);
                inflater = FactoryInstaller.wrapInflater(inflater);
                View guideView = inflater.inflate(ResourceHelper.getLayoutId(context, "xm_ad_host_welcome_ad_guidance_view"), null, false);
                RelativeLayout.LayoutParams guideLp = new RelativeLayout.LayoutParams(-2, -2);
                guideLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                guideLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                guideLp.bottomMargin = (int) (DeviceUtils.getScreenHeight(context) * 0.11367754f);
                guideView.setLayoutParams(guideLp);
                contentLayout.addView(guideView);

                ShimmerTextView guideText = guideView.findViewById(ResourceHelper.getId(context, "host_guldance_text"));
                guideText.setText(ad.guidanceText);
                if (!hasLogo) {
                    mShimmerHelper = new ShimmerHelper();
                    guideText.setReflectionColor(Color.GRAY);
                    ShimmerHelper shimmerHelper = mShimmerHelper;
                    shimmerHelper.duration = 2000L;
                    ObjectAnimator animator = shimmerHelper.animator;
                    if (!(animator != null && animator.isRunning())) {
                        Runnable runnable = new ShimmerStartRunnable(shimmerHelper, guideText);
                        if (!guideText.isSetUp()) {
                            guideText.setAnimationSetupCallback(new ShimmerSetupCallback(shimmerHelper, runnable));
                        } else {
                            runnable.run();
                        }
                    }
                }
            }
        }
    }

    /**
     * Hook returning false. When a subclass returns true, neither the countdown end nor a skip tap
     * calls timeOver or skipSplash; the skip dispatcher is still notified.
     */
    protected boolean canAutoSkip() {
        return false;
    }
}
