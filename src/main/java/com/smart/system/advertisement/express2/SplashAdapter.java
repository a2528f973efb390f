/*
 * Loads a splash ad through the native loader into a caller's container and reports request, load
 * result, exposure, click and close events. On skip, time-over or load timeout it starts the
 * listener's close intent and may finish the activity. The activity's onPause and onResume drive
 * two flags, so a jump asked for while paused, or a click followed by a pause, is carried out on
 * the next resume. On a successful load it also registers a click-eye listener and primes the
 * shared ClickEyeAnimator with the ad and its view.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdSettings;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.lang.ref.SoftReference;

public class SplashAdapter extends AdProvider {
    static final String TAG = "d";

    private TTAdNative adNative;
    private Activity activity;
    String posId;
    AdConfigData adConfig;
    ViewGroup splashContainer;
    private JJAdManager.LoadSplashListener loadListener;
    /**
     * Set by an ad click; onPause reads it to owe a jump to the main screen.
     */
    boolean clicked = false;

    private ClickEyeAnimator clickEyeHelper;

    /**
     * forceGoMain records a jump owed while paused; unresponsive is true between onPause and
     * onResume.
     */
    private boolean forceGoMain = false;
    private boolean unresponsive = false;

    /**
     * When true, the splash activity finishes right after the close intent is started.
     */
    private boolean finishOnJump = true;

    private ClickEyeListener clickEyeListener;

    /**
     * The native loader is built once here and set to null in onDestroy.
     */
    public SplashAdapter(Context context) {
        adNative = TTSdkHelper.getAdManager().createAdNative(context);
    }

    /** 开屏结束后跳转到主界面 */
    final void goToMainActivity() {
        // 物料不支持点睛, 直接返回到主界面
        if(!ClickEyeAnimator.getInstance(activity).isSupported()) {
            // Clears the shared animator's ad and view so no later click-eye animation uses them.
            AdLog.debug(TAG, "物料不支持点睛，直接返回到主界面");
            ClickEyeAnimator.getInstance(activity).reset();
        }

        // While paused the jump is held back. It sets forceGoMain, so onResume makes this
        // call again.
        if (!unresponsive) {
            startMainActivity(activity, loadListener);
            // The activity finishes even when the listener gives no intent and nothing is started.
            if (activity != null && finishOnJump) {
                activity.finish();
            }
        }else {
            forceGoMain = true;
            AdLog.debug(TAG, "shouldJump Unresponsive state");
        }
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        // A pause after an ad click marks the jump as owed. onResume sets forceGoMain back to
        // false when it jumps.
        if (clicked) {
            forceGoMain = true;
        }
        unresponsive = true;
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        // The flag is cleared before goToMainActivity, which, with unresponsive now false, jumps
        // at once and does not set it again.
        unresponsive = false;
        if (forceGoMain) {
            forceGoMain = false;
            goToMainActivity();
        }
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy -->");
        // Clears the pause flag so jumps are no longer deferred; the container's children are
        // removed and its reference dropped.
        unresponsive = false;
        if (loadListener != null) {
            loadListener = null;
        }

        adNative = null;

        if(splashContainer != null) {
            splashContainer.removeAllViews();
            splashContainer = null;
        }
    }

    /**
     * Sizes given in dp by adPosition are used when positive; a width or height of 0 or less falls
     * back to the screen's pixel size. All adapter fields are reassigned here and clicked starts
     * false, so one instance can load again.
     */
    public void loadSplashAd(final Activity activity, final String posId, final AdConfigData adInfo, final ViewGroup container, JJAdManager.LoadSplashListener listener,
                             boolean finishOnJump, AdPosition adPosition) {
        final int width;
        if(adPosition.getWidth() > 0) {
            width = DensityUtils.dp2px(activity, adPosition.getWidth());
        } else {
            width = ScreenUtils.getScreenWidth(activity);
        }

        final int height;
        if(adPosition.getHeight() > 0) {
            height = DensityUtils.dp2px(activity, adPosition.getHeight());
        } else {
            height = ScreenUtils.getScreenHeight(activity);
        }

        this.finishOnJump = finishOnJump;
        this.clicked = false;
        this.activity = activity;
        this.splashContainer = container;
        this.loadListener = listener;
        this.posId = posId;
        this.adConfig = adInfo;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adInfo.partnerPosId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();
        AdLog.debug(TAG, "loadSplashAd -> w=" + width + "h=" + height);

        // Starts the timer that getRequestCost reads in every load-result report below.
        markRequestStart();
        AdReporter.reportRequest(activity, adInfo, posId, 3);
        // The callbacks below call the listener parameter directly, not the loadListener field, so
        // clearing the field in onDestroy does not affect them.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                AdLog.debug(TAG, String.format("onError -> code= %d, msg= %s", code, message));

                AdReporter.reportLoadResult(activity, adConfig, SplashAdapter.this.posId, false, code, message, getRequestCost());
                listener.onError("" + code, message);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                AdLog.debug(TAG, "onSplashAdLoad ->");

                // An empty result is reported as a failed load with code 0 and ends the flow
                // without jumping to the main screen.
                if (null == ad) {
                    AdReporter.reportLoadResult(activity, adConfig, SplashAdapter.this.posId, false, 0, "no data", getRequestCost());
                    listener.onError("无广告", "wuguanggao");
                    return;
                }

                View view = ad.getSplashView();
                // Any of these three conditions counts as failure code -101; only when all pass is
                // the load reported as successful.
                if(view == null || splashContainer == null || activity.isFinishing()) {
                    AdLog.debug(TAG, String.format("onError -view = null && splashContainer = null && activity.isFinishing()"));

                    AdReporter.reportLoadResult(activity, adConfig, SplashAdapter.this.posId, false, -101, "other", getRequestCost());
                    listener.onError("-101", "onError -view = null && splashContainer = null && activity.isFinishing()");
                    return;
                } else {
                    AdReporter.reportLoadResult(activity, adConfig, SplashAdapter.this.posId, true, 0, "success", getRequestCost());
                }

                // 设置点睛监听
                showClickEye(activity, ad, view);

                // The click-eye listener and shared animator are set up before the view is
                // attached and shown.
                splashContainer.removeAllViews();
                splashContainer.addView(view);
                listener.onAdLoaded();

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdLog.debug(TAG, "onAdClicked");
                        AdReporter.reportClick(activity, adConfig, SplashAdapter.this.posId);
                        listener.onTTAdClick();
                        // Marks the click, so a following onPause defers the jump to the main
                        // screen until onResume.
                        clicked = true;
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdLog.debug(TAG, "onAdShow");
                        AdReporter.markShowStart();
                        AdReporter.reportExposure(activity, adConfig, SplashAdapter.this.posId);
                        listener.onADExposure();
                    }

                    @Override
                    public void onAdSkip() {
                        AdLog.debug(TAG, "onAdSkip");
                        // Skip and time-over both jump to the main screen first, then report the
                        // close with code 2 or 1 respectively and notify the listener.
                        goToMainActivity();

                        AdReporter.reportClose(activity, adConfig, SplashAdapter.this.posId, 2);
                        listener.onAdSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        AdLog.debug(TAG, "onAdTimeOver");
                        goToMainActivity();

                        AdReporter.reportClose(activity, adConfig, SplashAdapter.this.posId, 1);
                        listener.onADDismissed();
                    }
                });
            }

            @Override
            @MainThread
            public void onTimeout() {
                AdLog.debug(TAG, "onTimeout");
                // A load timeout jumps straight to the main screen, so the app goes on without an
                // ad.
                goToMainActivity();

                AdReporter.reportLoadResult(activity, adConfig, SplashAdapter.this.posId, false, 0, "timeout", getRequestCost());
                listener.onTimeout();
            }


        }, AdSettings.splashTimeout);
    }

    /**
     * Starts the listener's close intent; does nothing when the listener, activity or intent is
     * null.
     */
    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener listener) {
        AdLog.debug(TAG, "startMainActivity");
        if (listener != null && activity != null) {
            Intent intent = listener.getSplashCloseIntent();
            if(null != intent) {
                activity.startActivity(intent);
            }
        }
    }

    /** 点睛 */
    private void showClickEye(Activity activity, TTSplashAd ad, View view) {
        if(ad == null || view == null) {
            return;
        }

        // The activity's content view serves both as the container during the animation and as the
        // one the small window lands in.
        final ViewGroup rootContainer = (ViewGroup) activity.findViewById(android.R.id.content);
        /** 点睛 */
        boolean showClickEye = true;
        //设置点睛监听器
        ad.setSplashClickEyeListener(clickEyeListener = new ClickEyeListener(activity.getApplicationContext(), ad, view, rootContainer, showClickEye));

        // The application context is passed to getInstance, which uses it only if this is the
        // first call; setup then records this ad, its view and the decor view's size.
        clickEyeHelper = ClickEyeAnimator.getInstance(activity.getApplicationContext());
        clickEyeHelper.setup(ad, view, activity.getWindow().getDecorView(), activity);
    }

    /**
     * 点睛流程
     */
    public static class ClickEyeListener implements ISplashClickEyeListener {
        /**
         * Application context, used only to reach the shared ClickEyeAnimator.
         */
        private Context context;
        private TTSplashAd splashAd;
        private View splashView;
        private boolean clickEyeEnabled = false;
        /**
         * Holds the wrapper returned by the animation so the finish callback can remove it. It
         * stays null until the animation starts, and a soft reference can be cleared by the
         * garbage collector, in which case nothing is removed.
         */
        private SoftReference<View> viewRef;

        private ViewGroup container;

        public ClickEyeListener(Context context, TTSplashAd splashAd, View splashView, ViewGroup container, boolean showClickEye) {
            this.context = context;
            this.splashAd = splashAd;
            this.splashView = splashView;
            this.clickEyeEnabled = showClickEye;

            this.container = container;
        }

        /**
         * 记录物料是否支持点睛
         */
        @Override
        public boolean isSupportSplashClickEye(boolean value) {
            // Stores the SDK's support answer in the shared animator and returns false to the SDK.
            AdLog.debug(TAG, "isSupportSplashClickEye" + value);
            final ClickEyeAnimator animator = ClickEyeAnimator.getInstance(context);
            animator.setSupported(value);
            return false;
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
            AdLog.debug(TAG, "onSplashClickEyeAnimationFinish");
            final ClickEyeAnimator animator = ClickEyeAnimator.getInstance(context);
            final boolean supported = animator.isSupported();
            // Removes the small window only when click-eye is enabled, the ad supports it and the
            // wrapper is still reachable; the animator is reset in every case.
            if (clickEyeEnabled && supported && (viewRef != null) && (viewRef.get() != null)) {
                viewRef.get().setVisibility(View.GONE);
                removeFromParent(viewRef.get());
            }
            animator.reset();
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
            AdLog.debug(TAG, "onSplashClickEyeAnimationStart");
            if (clickEyeEnabled) {
                // Runs only when enabled; the support flag is not checked here.
                startAnimation();
            }
        }

        /**
         * 移除指定的view
         */
        public static void removeFromParent(View view) {
            // Leaves detached views and views with a non-ViewGroup parent alone.
            if (view == null || view.getParent() == null) {
                return;
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }

        private void startAnimation() {
            AdLog.debug(TAG, "startSplashAnimationStart");
            ClickEyeAnimator animator = ClickEyeAnimator.getInstance(context);
            // The same content container is used during and after the animation, so the view is
            // only re-parented within it.
            ViewGroup eyeView = animator.startClickEyeAnimation(this.splashView, this.container, this.container, new ClickEyeAnimator.ClickEyeCallback() {
                @Override
                public void onAnimationStart(int duration) {

                }

                @Override
                public void onAnimationEnd() {
                    AdLog.debug(TAG, "startSplashAnimationStart...animationEnd");
                    // Tells the ad its click-eye animation is finished once the view sits in its
                    // small window.
                    if (splashAd != null)
                        splashAd.splashClickEyeAnimationFinish();
                }
            });

            // startClickEyeAnimation returns null when the view or container is null; the
            // reference then holds null and the finish callback removes nothing.
            this.viewRef = new SoftReference<View>(eyeView);
        }
    }
}
