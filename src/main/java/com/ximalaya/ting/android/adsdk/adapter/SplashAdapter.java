package com.ximalaya.ting.android.adsdk.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.adapter.base.AbstractSplashAdView;
import com.ximalaya.ting.android.adsdk.adapter.base.AbstractSplashAdView$4;
import com.ximalaya.ting.android.adsdk.adapter.base.AbstractSplashAdView$5;
import com.ximalaya.ting.android.adsdk.adapter.base.AbstractSplashAdView$6;
import com.ximalaya.ting.android.adsdk.adapter.base.AbstractSplashAdView$7;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.util.ViewUtils;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ILottieAnimationView;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportViewHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.click.AdClickHandler;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.helper.AdTypeUtils;
import com.ximalaya.ting.android.adsdk.helper.ClickTouchBinder;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderHandler;
import com.ximalaya.ting.android.adsdk.splash.AdSourceFromView;
import com.ximalaya.ting.android.adsdk.splash.AdSplashView;
import com.ximalaya.ting.android.adsdk.splash.AdSplashView$1;
import com.ximalaya.ting.android.adsdk.splash.AdSplashView$2;
import com.ximalaya.ting.android.adsdk.splash.AdSplashView$3;
import com.ximalaya.ting.android.adsdk.splash.AdSplashView$4;
import com.ximalaya.ting.android.adsdk.splash.BaseSplashAdComponent;
import com.ximalaya.ting.android.adsdk.splash.FlipGestureListener;
import com.ximalaya.ting.android.adsdk.splash.ForwardingSplashController;
import com.ximalaya.ting.android.adsdk.splash.GestureTouchListener;
import com.ximalaya.ting.android.adsdk.splash.JumpHintContainer;
import com.ximalaya.ting.android.adsdk.splash.ShakeDetector;
import com.ximalaya.ting.android.adsdk.splash.ShakeSensorView;
import com.ximalaya.ting.android.adsdk.splash.ShakeSensorView$1;
import com.ximalaya.ting.android.adsdk.splash.ShakeSensorView$2;
import com.ximalaya.ting.android.adsdk.splash.SplashAdCheck;
import com.ximalaya.ting.android.adsdk.splash.SplashAdHintGotoOtherAppView;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;
import com.ximalaya.ting.android.adsdk.splash.SplashAdScreenEraserMaskView;
import com.ximalaya.ting.android.adsdk.splash.SplashAdScreenEraserView;
import com.ximalaya.ting.android.adsdk.splash.SplashAdState;
import com.ximalaya.ting.android.adsdk.splash.SplashComponentFactory;
import com.ximalaya.ting.android.adsdk.splash.SplashContentBuilder;
import com.ximalaya.ting.android.adsdk.splash.SplashController;
import com.ximalaya.ting.android.adsdk.splash.SplashFinishListener;
import com.ximalaya.ting.android.adsdk.splash.SplashGifRenderer;
import com.ximalaya.ting.android.adsdk.splash.SplashJumpHintViewHelper;
import com.ximalaya.ting.android.adsdk.splash.SplashJumpHintViewHelper$1;
import com.ximalaya.ting.android.adsdk.splash.SplashJumpHintViewHelper$2;
import com.ximalaya.ting.android.adsdk.splash.SplashLongAdRenderer;
import com.ximalaya.ting.android.adsdk.splash.SplashNormalVideoComponent;
import com.ximalaya.ting.android.adsdk.splash.SplashStaticImageComponent;
import com.ximalaya.ting.android.adsdk.splash.SplashVideoPresenter;
import com.ximalaya.ting.android.adsdk.splash.SplashViewUtils;
import com.ximalaya.ting.android.adsdk.splash.SplashWebAdComponent;
import com.ximalaya.ting.android.adsdk.splash.UnitedSplashAd;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerHelper;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerStartRunnable;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerSetupCallback;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This adapter renders a FeedAd splash: it picks a renderer by show style, then adds marks, hints,
 * gestures and click reporting.
 */
public final class SplashAdapter extends AbstractSplashAdView<FeedAd> {

    private final SplashAdMaterial adParams;
    private SplashContentBuilder dazzleCoverView;

    @Nullable
    private ImageView brandLogoView;
    private View adMarkLayout;
    private Map<String, Object> otherInfo;

    public SplashAdapter(FeedAd adModel, WeakReference<Activity> activity, SplashAdMaterial adMaterial) {
        super(adModel, activity);
        this.adParams = adMaterial;
        this.adModel = adModel;
    }

    @Nullable
    @Override
    public final Map<String, Object> getOtherInfo() {
        // The map is built once and then cached, so later changes to the ad model are not
        // reflected. A null model returns null without caching, so the next call tries again.
        if (otherInfo != null) {
            return otherInfo;
        }
        FeedAd adModel = getAdModel();
        if (adModel == null) {
            return null;
        }
        otherInfo = new HashMap<>();
        otherInfo.put("adContent", adModel.adContent);
        otherInfo.put("ad_info_1", adModel.shouldXmClick);
        int showStyle = adModel.showStyle;
        int jumpMode = adModel.jumpModeType;
        // True for show styles 5, 6, 29 and 35, or for jump modes 9 and 2 unless the style is 38.
        // For example, style 38 with jump mode 2 gives false, while style 0 with jump mode 9 gives
        // true.
        otherInfo.put("showOverToShowBottom", showStyle == 5 || showStyle == 6 || showStyle == 29
                || showStyle == 35 || (
                (jumpMode == 9 || jumpMode == 2) && showStyle != 38));
        otherInfo.put("isLandingPageWebAd", SplashViewUtils.isOpenInBrowser(adModel));
        otherInfo.put("responseId", adModel.responseId);
        otherInfo.put("clientIp", adModel.clientIp);
        return otherInfo;
    }

    private AdSplashView splashView;

    @Override
    public final boolean isUnitedAd() {
        // An ad counts as united when its renderer is a SplashFinishListener.
        return splashView != null && splashView.strategy instanceof SplashFinishListener;
    }

    @Override
    public final void setSplashUnitedAdListener(ISplashAd.IUnitedAdListener listener) {
        unitedAdListener = listener;
    }

    @Override
    public final boolean suggestFinishUseTranslationZ() {
        // TranslationZ is suggested only when the renderer is a SplashAdCheck that reports itself
        // unavailable.
        return splashView != null && splashView.strategy instanceof SplashAdCheck && !((SplashAdCheck) splashView.strategy).isAvailable();
    }

    private static boolean isSplashEnabled() {
        return JsonConfigStore.getInstance().getBoolean("showSplashAdLogo", true);
    }

    @Override
    public final boolean canAutoSkip() {
        // The result of this first super call is discarded. Non-united ads get a fresh super
        // result at the end.
        super.canAutoSkip();
        if (splashView != null) {
            if (splashView.strategy instanceof SplashFinishListener) {
                // actionTriggered makes onFinish run at most once. Every later call for a united
                // ad still returns true.
                if (!splashView.actionTriggered) {
                    if (splashView.strategy instanceof SplashFinishListener) {
                        splashView.actionTriggered = true;
                        ((SplashFinishListener) splashView.strategy).onFinish();
                    }
                }
                return true;
            }
        }

        return super.canAutoSkip();
    }

    /**
     * This controller bridges renderer events to the adapter's countdown, listeners and views. It
     * is passed on through ForwardingSplashController.
     */
    private final SplashController splashCallback = new SplashController() {

        private boolean shownOnce;

        @Override
        public void onStart() {
            startCountDownFromAnon();
        }

        @Override
        public boolean isClosed() {
            return mClosed;
        }

        @Override
        public void onEnd() {
            restartCountDown();
        }

        @Override
        public void onResume() {
            skipSplash();
        }

        @Override
        public void onPause() {
            if (unitedAdListener != null) {
                unitedAdListener.onUnitedAnimationBegin();
            }
        }

        @Override
        public void onStop() {
            if (unitedAdListener != null) {
                unitedAdListener.onUnitedAnimationEnd();
            }
        }

        @Override
        public void onDestroy() {
            // Background and hint views are released when the ad is destroyed. The lottie view is
            // recycled only if it is a View.
            if (mRootLayout != null) {
                mRootLayout.setBackground(null);
            }
            SplashJumpHintViewHelper splashJumpHintViewHelper = mSplashViewHelper;
            if (splashJumpHintViewHelper != null) {
                ViewUtils.releaseView(splashJumpHintViewHelper.hintView);
                ViewUtils.releaseView(splashJumpHintViewHelper.sensorView);
                ViewUtils.releaseView(splashJumpHintViewHelper.eraserView);
                ViewUtils.releaseView(splashJumpHintViewHelper.shakeView);
                if (splashJumpHintViewHelper.lottieView instanceof View) {
                    ViewUtils.releaseView(((View) splashJumpHintViewHelper.lottieView));
                }
            }
        }

        @Override
        public void hideAd() {
            cancelCountDown();
        }

        @Override
        public ViewGroup getRootLayout() {
            return mRootLayout;
        }

        @Override
        public ViewGroup getContainer() {
            return mContentLayout;
        }

        @Override
        public IFragmentManager getFragmentManager() {
            return mFragmentManager;
        }

        @Override
        public Activity getActivity() {
            // A finishing activity is treated as absent, so callers get null.
            if (mActivityRef != null && mActivityRef.get() != null && !mActivityRef.get().isFinishing()) {
                return mActivityRef.get();
            }
            return null;
        }

        @Override
        public void setTimeLeft(int timeLeft) {
            if (mSplashConfig != null) {
                mSplashConfig.progress = timeLeft;
            }
        }

        @Override
        public void setInteractionEnabled(boolean enabled) {
            if (brandLogoView != null) {
                brandLogoView.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            if (adMarkLayout != null) {
                adMarkLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void showPositionAnimation(AdDownUpPositionModel clickInfo,
                                          boolean downUp,
                                          ReportBuilderCallback callback) {
            FeedAd currentAd = adModel;
            // On a clickable-area-2 ad, an event that is not down/up counts as an out-of-area
            // click and sends no position report.
            if (currentAd != null && currentAd.clickableAreaType == 2 && !downUp) {
                XmAdSdk.InstanceHolder.getInstance();
                onOutOfAreaClick();
                return;
            }
            onDownUpPositionChanged(clickInfo, callback, false);
        }

        @Override
        public void setSkippable(boolean skippable) {
            // The skip style is applied only when enabling skipping. The countdown text follows
            // the flag either way.
            if (skippable) {
                applySkipStyle(adModel);
            }
            if (mCountDownText != null) {
                mCountDownText.setVisibility(skippable ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void changeColor(String text) {
            AdClickHandler.handle(text, AdModelConverter.convert(adModel));
        }

        @Override
        public void updateProgress(int timeLeft) {
            // The value is used as the logo height in pixels, and it is also stored in
            // mLogoHeightPx.
            mLogoHeightPx = timeLeft;
            if (mLogoView != null) {
                ViewGroup.LayoutParams layoutParams = mLogoView.getLayoutParams();
                layoutParams.height = timeLeft;
                mLogoView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int[] getLocation() {
            if (unitedAdListener != null) {
                return unitedAdListener.getUnitZoomRect();
            }
            return null;
        }

        @Override
        public void addOverlayView(View maskView) {
            SplashViewUtils.setupBoundsIntercept(adModel, maskView, mNoClickView);
        }

        @Override
        public void onAdLoaded(FeedAd adModel, SplashAdState state) {
            // Only the first load is shown and reported. A repeat call returns early, and in debug
            // builds the assertion throws.
            if (shownOnce) {
                DebugAssert.throwIfDebug("\u5df2\u7ecf\u771f\u6b63\u5c55\u793a\u8fc7\u4e00\u6b21\u4e86,debug\u73af\u5883\u4e0b\u4f1a\u629b\u51fa\u5f02\u5e38");
                return;
            }
            shownOnce = true;
            // Style 38 preloads its giant, box and first-frame images. Dazzle covers are loaded
            // only when dazzleType is non-empty and not "NO".
            if (adModel != null && adModel.showStyle == 38) {
                dazzleCoverView = new SplashContentBuilder();
                IImageSource imageSource2 = XmAdSdk.InstanceHolder.getInstance().getImageSource();
                imageSource2.downloadImage(adModel.giantCover, null, true);
                imageSource2.downloadImage(adModel.boxCover, null, true);
                imageSource2.downloadImage(adModel.videoFirstFrame, null, true);

                SplashContentBuilder coverView = dazzleCoverView;
                if (adModel != null && !TextUtils.isEmpty(adModel.dazzleType) && !"NO".equals(adModel.dazzleType)) {
                    coverView.loadCover(adModel.dazzleCover1, "dazzleCover1");
                    coverView.loadCover(adModel.dazzleCover2, "dazzleCover2");
                    coverView.loadCover(adModel.dazzleCover3, "dazzleCover3");
                    coverView.loadCover(adModel.buttonCover, "buttonCover");
                }
            }
            // A missing material counts as neither local nor having material.
            boolean isLocalCache = adParams != null && adParams.isLocal;
            boolean hasMaterial = adParams != null && adParams.hasMaterial;
            showAdWithReport(isLocalCache, hasMaterial, new ReportBuilderHandler() {
                @Override
                public void handleBuildReport(SDKAdReportModel.Builder builder) {
                    if (state != null) {
                        builder.showType(state.state);
                        // Any recorded previous state, meaning lastState of 0 or more, marks the
                        // report with boot-up order 0.
                        if (state.lastState >= 0) {
                            builder.bootUpOrder(0);
                        }
                    }
                }
            });

            bindAdInteraction(adModel, state);

            mSplashDataReady = true;
            mSplashConfig = state;
            // mSplashDataReady and mSplashConfig are set just above, before the skip style is
            // applied. Reports built later in onDownUpPositionChanged read mSplashConfig, so it
            // must be set by then.
            if (isDurationValid(SplashAdapter.this.adModel, getDisplayDuration())) {
                applySkipStyle(SplashAdapter.this.adModel);
            }

            if (mRootLayout != null) {
                mRootLayout.setBackgroundResource(ResourceHelper.getColorId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_host_color_ffffff_1e1e1e"));
            }

            // States 1 and 2 are the same states that show the wifi tag. In those states the
            // guidance text is shown without the shimmer.
            boolean showBottomGif = state != null && (state.state == 2 || state.state == 1);
            FeedAd currentAd = SplashAdapter.this.adModel;
            if (currentAd != null && !AdErrorChecker.hasAdType(currentAd)) {
                int jumpModeType = currentAd.jumpModeType;
                // the guidance text is only kept for jump mode 0, or for -1 without jump text or touch interaction
                if (jumpModeType == -1) {
                    if ((currentAd.needShowJumpText == 1 || currentAd.interactAdType == 1) && !TextUtils.isEmpty(currentAd.guidanceText)) {
                        currentAd.guidanceText = null;
                    }
                } else if (jumpModeType != 0) {
                    currentAd.guidanceText = null;
                }
                Context context = XmAdSdk.InstanceHolder.getInstance().context;
                ViewGroup contentContainer = mContentLayout;
                // A click type of 2 gets no guidance view, which matches the way click type 2
                // skips the click and flip binding in attachToContainer.
                if (!TextUtils.isEmpty(currentAd.guidanceText) && contentContainer != null && currentAd.getClickType() != 2) {
                    View tips = FactoryInstaller.wrapInflater(LayoutInflater.from(context)).inflate(ResourceHelper.getLayoutId(context,
                            "xm_ad_host_welcome_ad_guidance_view"), null, false);
                    {
                        RelativeLayout.LayoutParams tipLayout = new RelativeLayout.LayoutParams(-2, -2);
                        tipLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        tipLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        // The bottom margin is a fixed fraction of the screen height. For example,
                        // 2400 px gives 272 px, since the cast truncates 272.8.
                        tipLayout.bottomMargin = (int) (DeviceUtils.getScreenHeight(context) * 0.11367754F);
                        tips.setLayoutParams(tipLayout);
                    }

                    contentContainer.addView(tips);
                    ShimmerTextView tv = (ShimmerTextView) tips.findViewById(ResourceHelper.getId(context,
                            "host_guldance_text"));
                    tv.setText(currentAd.guidanceText);

                    if (!showBottomGif) {
                        mShimmerHelper = new ShimmerHelper();
                        tv.setReflectionColor(Color.GRAY);
                        ShimmerHelper shimmerHelper = mShimmerHelper;
                        shimmerHelper.duration = 2000L;
                        ObjectAnimator animator = shimmerHelper.animator;
                        // The shimmer is started only when it is not already running. If the text
                        // view has not finished setting up, the start is deferred through the
                        // setup callback.
                        if (!(animator != null && animator.isRunning())) {
                            Runnable runnable = new ShimmerStartRunnable(shimmerHelper, tv);
                            if (!tv.isSetUp()) {
                                tv.setAnimationSetupCallback(new ShimmerSetupCallback(shimmerHelper, runnable));
                            } else {
                                runnable.run();
                            }
                        }
                    }
                }
            }

            {
                Activity activity = mActivityRef.get();
                if (currentAd != null && activity != null) {
                    if (mSplashViewHelper == null) {
                        mSplashViewHelper = new SplashJumpHintViewHelper(new AbstractSplashAdView$7(SplashAdapter.this, state, currentAd));
                    }

                    SplashJumpHintViewHelper jumpHintViewHelper = mSplashViewHelper;
                    // The bottom hint is shown when there is no logo view or the logo height is 0.
                    // updateProgress is what changes that height.
                    boolean shouldShowBottomHint = (mLogoView != null ? mLogoView.getLayoutParams().height : 0) == 0;

                    int jumpModeType = currentAd.jumpModeType;
                    // For jump mode -1, a valid go-to-other-app hint takes priority. The
                    // interactive sensor is used only when no such hint exists and interactAdType
                    // is 1.
                    if (jumpModeType == -1) {
                        if (SplashAdHintGotoOtherAppView.isValidHint(currentAd)) {
                            jumpHintViewHelper.showHintView(jumpModeType, XmAdSdk.InstanceHolder.getInstance().context, currentAd, shouldShowBottomHint, null);
                        } else if (currentAd.interactAdType == 1) {
                            jumpHintViewHelper.showInteractiveSensor(activity, currentAd, shouldShowBottomHint);
                        }
                    } else
                        switch (jumpModeType) {
                            case 1:
                            case 3:
                            case 5:
                            case 6:
                            case 7:
                            case 10:
                                jumpHintViewHelper.showHintView(jumpModeType, XmAdSdk.InstanceHolder.getInstance().context, currentAd, shouldShowBottomHint, null);
                                break;
                            case 2:
                                jumpHintViewHelper.showInteractiveSensor(activity, currentAd, shouldShowBottomHint);
                                break;
                            case 4: {
                                Context context = XmAdSdk.InstanceHolder.getInstance().context;
                                jumpHintViewHelper.showHintView(jumpModeType, context, currentAd, shouldShowBottomHint, null);

                                // Jump mode 4 adds a 493 dp mask at the bottom. It also adds a
                                // looping 35 x 42 dp slide animation, raised 93 dp with the bottom
                                // hint or 107 dp without it.
                                View mask = new View(context);
                                mask.setBackgroundResource(ResourceHelper.getDrawableId(context,
                                        "host_splash_jump_hint_mask"));
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,
                                        AdCommonUtils.dpToPx(context, 493.0F));
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                JumpHintContainer maskContainer = jumpHintViewHelper.container;
                                if (maskContainer != null) {
                                    maskContainer.attachView(mask, params, true, null);
                                }

                                ILottieAnimationView lottie = ImportViewHelper.getLottieAnimationView(context);
                                if (lottie != null) {
                                    lottie.setAnimation("host_splash_ad/slide_hint.json");
                                    RelativeLayout.LayoutParams lottieLayout = new RelativeLayout.LayoutParams(AdCommonUtils.dpToPx(context, 35.0F), AdCommonUtils.dpToPx(context, 42.0F));
                                    lottieLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    lottieLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    lottieLayout.bottomMargin = AdCommonUtils.dpToPx(context, shouldShowBottomHint ? 93.0F : 107.0F);
                                    JumpHintContainer lottieContainer = jumpHintViewHelper.container;
                                    if (lottieContainer != null) {
                                        lottieContainer.attachView((View) lottie, lottieLayout, true, null);
                                    }
                                    lottie.loop(true);
                                    lottie.playAnimation();
                                    // The lottie view is kept so that onDestroy can recycle it.
                                    jumpHintViewHelper.lottieView = lottie;
                                }
                                break;
                            }
                            case 8: {
                                Context context = XmAdSdk.InstanceHolder.getInstance().context;
                                // The eraser view is created once and reused. Its mask is re-wired
                                // on each call to the current listener, container and clickable
                                // area.
                                if (jumpHintViewHelper.eraserView == null) {
                                    jumpHintViewHelper.eraserView = new SplashAdScreenEraserView(context);
                                }
                                SplashAdScreenEraserView eraserView = jumpHintViewHelper.eraserView;
                                SplashJumpHintViewHelper$1 eraseListener = new SplashJumpHintViewHelper$1(jumpHintViewHelper);
                                int clickableAreaType = currentAd.clickableAreaType;
                                JumpHintContainer eraseContainer = jumpHintViewHelper.container;
                                SplashAdScreenEraserMaskView maskView = eraserView.maskView;
                                if (maskView != null) {
                                    maskView.listener = eraseListener;
                                    maskView.imageView = eraserView.imageView;
                                    maskView.hintText = eraserView.hintText;
                                    maskView.clickableAreaType = clickableAreaType;
                                    maskView.container = eraseContainer;
                                }
                                if (jumpHintViewHelper.container != null) {
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    jumpHintViewHelper.container.attachView(jumpHintViewHelper.eraserView, params, true, null);
                                }
                                break;
                            }
                            case 9: {
                                Context context = XmAdSdk.InstanceHolder.getInstance().context;
                                if (jumpHintViewHelper.shakeView == null) {
                                    jumpHintViewHelper.shakeView = new ShakeSensorView(context);
                                }
                                ShakeSensorView shakeView = jumpHintViewHelper.shakeView;
                                SplashJumpHintViewHelper$2 shakeListener = new SplashJumpHintViewHelper$2(jumpHintViewHelper);
                                // Clearing triggered lets a reused shake view fire again.
                                shakeView.triggered = false;
                                ViewGroup.LayoutParams layoutParams = shakeView.hintText.getLayoutParams();
                                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                    ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = AdCommonUtils.dpToPx(shakeView.getContext(),
                                            shouldShowBottomHint ? 117.0F : 32.0F);
                                    shakeView.hintText.setLayoutParams(layoutParams);
                                }
                                String jumpText = currentAd.jumpText;
                                // An empty jump text falls back to the built-in hint text.
                                String hintText = TextUtils.isEmpty(jumpText)
                                        ? "\u70b9\u51fb\u8df3\u8f6c\u81f3\u7b2c\u4e09\u65b9\u9875\u9762" : jumpText;
                                shakeView.hintText.setText(hintText);
                                shakeView.setIconMask(currentAd.iconMask);
                                shakeView.clickView.setOnClickListener(new ShakeSensorView$1(shakeView, shakeListener));
                                // The detector is created once, with its speed read from config
                                // (default 380). Its listener is replaced on every call before
                                // start.
                                if (shakeView.shakeDetector == null) {
                                    int shakeSpeed = JsonConfigStore.getInstance().getInt("splashShakeSpeed", 380);
                                    shakeView.shakeDetector = new ShakeDetector(shakeView.getContext(), shakeSpeed);
                                }
                                shakeView.shakeDetector.listener = new ShakeSensorView$2(shakeView, shakeListener);
                                shakeView.shakeDetector.start();
                                if (jumpHintViewHelper.container != null) {
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    JumpHintContainer shakeContainer = jumpHintViewHelper.container;
                                    ShakeSensorView addedShakeView = jumpHintViewHelper.shakeView;
                                    shakeContainer.attachView(addedShakeView, params, false, addedShakeView.getSensorMask());
                                }
                                break;
                            }
                            default:
                                break;
                        }
                }
            }

            FeedAd feedAd = SplashAdapter.this.adModel;
            ImageView logoView = mLogoView;
            if (logoView != null && feedAd != null && feedAd.getClickType() != 2) {
                int jumpModeType = feedAd.jumpModeType;
                // The extra logo touch handling applies only to jump modes 3 and 4, and not to
                // click type 2.
                if (jumpModeType == 3 || jumpModeType == 4) {
                    logoView.setOnTouchListener(new AbstractSplashAdView$6(SplashAdapter.this, logoView));
                }
            }
            ViewGroup container = mContentLayout;
            if (container != null) {
                container.post(new AbstractSplashAdView$5(SplashAdapter.this, container));
            }
            {
                // This is placed last so onAdShow fires only after the view is fully built.
                // mAdShowed keeps the callback to a single call.
                if (mAdShowed) {
                    Logger2.error("SplashAd", "isAdShowed is true");
                    return;
                }
                mAdShowed = true;
                ISplashAd.IAdInteractionListener interactionListener = mInteractionListener;
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }

        }
    };

    private void startCountDownFromAnon() {
        if (adModel != null) {
            // A second countdown must not be started while one exists. The timer is kept in
            // mCountDownTimer.
            DebugAssert.checkTrue(mCountDownTimer == null, "\u4e0d\u80fd\u91cd\u590d\u5012\u8ba1\u65f6");
            long duration = super.getDisplayDuration();
            super.prepareCountDown(duration);
            (mCountDownTimer = new AbstractSplashAdView$4(this, duration)).start();
        }
    }

    private void bindAdInteraction(FeedAd adModel, SplashAdState state) {
        if (adModel != null && mContentLayout != null) {
            Context context = mContentLayout.getContext();
            // With attachToRoot set to true, inflate returns mContentLayout itself rather than the
            // inflated view. The lookups below therefore search the whole content layout.
            View markRoot = FactoryInstaller.wrapInflater(LayoutInflater.from(context)).inflate(ResourceHelper.getLayoutId(context, SplashViewUtils.isSpecialLayoutAd(adModel) ?
                    "xm_ad_splash_mark_views_for_full" : "xm_ad_splash_mark_views"), mContentLayout, true);
            ImageView adMarkTitleView = (ImageView) markRoot.findViewById(ResourceHelper.getId(context, "host_brand_logo"));
            ImageView adMarkView = (ImageView) markRoot.findViewById(ResourceHelper.getId(context, "host_ad_tag_mark"));
            TextView wifiTextTag = (TextView) markRoot.findViewById(ResourceHelper.getId(context, "host_wifi_loaded_tag"));
            AdSourceFromView titleSourceView = (AdSourceFromView) markRoot.findViewById(ResourceHelper.getId(context, "host_splash_ad_source_from"));
            showBrandLogo(adMarkTitleView);
            showAdTag(adModel, adMarkView, adParams);
            showWifiTag(wifiTextTag, state);
            if (titleSourceView != null) {
                showSourceLoading(adModel, titleSourceView);
            }
            adMarkLayout = markRoot.findViewById(ResourceHelper.getId(context, "xm_ad_splash_ad_mark_lay"));
        }
    }

    private static void showSourceLoading(FeedAd adModel, AdSourceFromView view) {
        if (view == null) {
            return;
        }
        view.bindAdWithState(adModel, "loading");
        view.setVisibility(View.VISIBLE);
    }

    private static void showWifiTag(TextView wifiTag, SplashAdState state) {
        if (wifiTag != null && state != null) {
            // The wifi tag is only ever made visible here, and only for states 1 and 2. It is
            // never hidden here.
            if (state.state == 1 || state.state == 2) {
                wifiTag.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showAdTag(FeedAd adModel, ImageView adTagView, SplashAdMaterial adParams) {
        if (adModel == null || mContentLayout == null) {
            return;
        }
        Drawable customPicDrawable = adParams != null ? adParams.drawable : null;
        // The tag image is set only for non-operation ads with skipTipStyle 2. A supplied drawable
        // is preferred; otherwise adMark is loaded at 24 x 14 dp, with a bundled default image.
        if (adTagView != null && adModel != null && !AdTypeUtils.isOperationType(adModel) && adModel.skipTipStyle == 2) {
            if (customPicDrawable != null) {
                adTagView.setImageDrawable(customPicDrawable);
            } else {
                IImageSource imageSource2 = XmAdSdk.InstanceHolder.getInstance().getImageSource();
                if (imageSource2 != null) {
                    IImageSource.Options options = new IImageSource.Options.Builder()
                            .defaultImageSource(ResourceHelper.getDrawableId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_tag_style_2"))
                            .targetHeight(AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, 14.0F))
                            .targetWidth(AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, 24.0F)).build();
                    imageSource2.displayImage(adModel.adMark, adTagView, options, null);
                }
            }
        }
        adTagView.setVisibility(View.VISIBLE);
        // Special-layout ads skip the status bar offset.
        if (!SplashViewUtils.isSpecialLayoutAd(adModel) && mActivityRef != null && mActivityRef.get() != null) {
            SplashViewUtils.applyStatusBarOffset(mActivityRef.get(), adTagView);
        }
    }

    private void showBrandLogo(ImageView adMarkTitleView) {
        // The brand logo shows only for special-layout ads with no ad type, and only when config
        // allows it (default true). Otherwise brandLogoView stays null and setInteractionEnabled
        // leaves it alone.
        if (SplashViewUtils.isSpecialLayoutAd(adModel) && !AdErrorChecker.hasAdType(adModel) && isSplashEnabled()) {
            adMarkTitleView.setImageDrawable(mBrandLogoDrawable);
            SplashViewUtils.applyStatusBarOffset(mActivityRef != null ? mActivityRef.get() : null, adMarkTitleView);
            adMarkTitleView.setVisibility(View.VISIBLE);
            brandLogoView = adMarkTitleView;
        }
    }

    @Override
    public final void attachToContainer(ViewGroup splashContainer) {
        AdSplashView adSplashView = new AdSplashView(splashContainer.getContext());
        this.splashView = adSplashView;
        // Index 0 places the splash view behind the container's existing children.
        splashContainer.addView(adSplashView, 0, new ViewGroup.LayoutParams(-1, -1));
        FeedAd adModel = this.adModel;
        SplashAdMaterial adParams = this.adParams;
        SplashController splashCallback = this.splashCallback;

        adSplashView.adModel = adModel;
        adSplashView.callback = adParams;
        new SplashComponentFactory();
        ForwardingSplashController controller = new ForwardingSplashController(splashCallback, new AdSplashView$1(adSplashView));
        adSplashView.controller = controller;

        BaseSplashAdComponent strategy;
        if (adModel == null) {
            strategy = null;
        } else {
            int showStyle = adModel.showStyle;
            // Show style picks the renderer. Any style not listed here falls back to the static
            // image component.
            if (showStyle == 5 || showStyle == 6) {
                strategy = new SplashGifRenderer(controller);
            } else if (showStyle == 9) {
                strategy = new SplashNormalVideoComponent(controller);
            } else if (showStyle == 10) {
                strategy = new SplashWebAdComponent(controller);
            } else if (showStyle == 29) {
                strategy = new SplashLongAdRenderer(controller);
            } else if (showStyle == 35) {
                strategy = new SplashVideoPresenter(controller);
            } else if (showStyle == 38) {
                strategy = new UnitedSplashAd(controller);
            } else {
                strategy = new SplashStaticImageComponent(controller);
            }
        }
        adSplashView.strategy = strategy;
        strategy.showAdView(adModel, adParams, adSplashView);

        FeedAd viewAdModel = adSplashView.adModel;
        if (viewAdModel == null || viewAdModel.getClickType() != 2) {
            AdSplashView$2 normalClickListener = new AdSplashView$2(adSplashView);
            {
                FeedAd adItems = adSplashView.adModel;
                AdSplashView$3 flipAreaCallback = new AdSplashView$3(adSplashView);
                View flipView = null;
                int index = 1;
                if (adItems != null && adItems.getClickType() != 2 && !AdErrorChecker.hasAdType(adItems)) {
                    int jumpModeType = adItems.jumpModeType;
                    // A flip area is made only for jump modes 4 and 14, and only for ads that are
                    // not click type 2 and have no ad type.
                    if (jumpModeType == 4 || jumpModeType == 14) {
                        flipView = new View(XmAdSdk.InstanceHolder.getInstance().context);
                        // The distance is given in dp from config (default 60). For example, at
                        // density 3 it becomes 180 px.
                        int flipDistance = JsonConfigStore.getInstance().getInt("splashFlipDistance", 60);
                        Logger2.writeToFile("FlipAreaView flipArea = ".concat(String.valueOf(flipDistance)));
                        int distant = AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, (float) flipDistance);
                        boolean onlyUpFling;
                        // Only mode 4 can be restricted to upward flings, through config that
                        // defaults to true. Mode 14 accepts both directions.
                        if (adItems.jumpModeType == 4) {
                            onlyUpFling = JsonConfigStore.getInstance().getBoolean("splashFlipOnlyUp", true);
                        } else {
                            onlyUpFling = false;
                        }
                        Logger2.writeToFile("FlipAreaView : onlyUpFling =".concat(String.valueOf(onlyUpFling)));
                        GestureDetector gestureDetector = new GestureDetector(XmAdSdk.InstanceHolder.getInstance().context, new FlipGestureListener(adItems, flipAreaCallback,
                                onlyUpFling, distant, flipView));
                        flipView.setOnTouchListener(new GestureTouchListener(gestureDetector));
                    }
                }
                adSplashView.flipView = flipView;
                if (flipView != null) {
                    final ViewGroup rootLayout = adSplashView.controller.getRootLayout();
                    if (rootLayout != null) {
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
                        adSplashView.flipView.setLayoutParams(lp);
                        adSplashView.flipView.setId(ResourceHelper.getId(adSplashView.getContext(), "xm_ad_flip_area_view_id"));

                        View countdownView = rootLayout.findViewById(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_jump_view_id"));
                        // The flip area goes directly above the countdown view, but only when that
                        // view is a direct child of the root. Otherwise it goes just after the
                        // content container, or at index 1 when root and container are the same
                        // view. An index past the child count, or a missing container, falls back
                        // to -1, which appends the view.
                        if (countdownView != null && countdownView.getParent() == rootLayout) {
                            rootLayout.addView(adSplashView.flipView, rootLayout.indexOfChild(countdownView) + 1);
                        } else {
                            ViewGroup container = adSplashView.controller.getContainer();
                            if (rootLayout != container) {
                                index = container != null ? rootLayout.indexOfChild(container) + 1 : -1;
                            }
                            if (index > rootLayout.getChildCount()) {
                                index = -1;
                            }
                            rootLayout.addView(adSplashView.flipView, index);
                        }
                    }
                    {
                        Integer pixelDistance = adSplashView.flipDistance;
                        View flipAreaView = adSplashView.flipView;
                        // A null flipDistance gives a margin of 0.
                        SplashViewUtils.setFlipAreaMargin(flipAreaView, pixelDistance != null ? pixelDistance.intValue() : 0);
                    }
                }
            }
            // Touch and click listeners are bound only when the ad is not click type 2.
            ClickTouchBinder.bindTouchListener(adSplashView, new AdSplashView$4(adSplashView));
            adSplashView.setOnClickListener(normalClickListener);
        }
    }

    @Override
    public final void onDownUpPositionChanged(AdDownUpPositionModel clickInfo, final ReportBuilderCallback callback, boolean pendingShow) {
        reportDownUp(clickInfo == null ? mDownUpPosition : clickInfo, new ReportBuilderCallback() {
            @Override
            public void onBuildReport(SDKAdReportModel.Builder builder) {
                if (callback != null) {
                    callback.onBuildReport(builder);
                }

                // This runs after the caller's callback, so a show type the caller set wins. The
                // config state only fills in a show type that is still zero or negative.
                if (builder.getShowType() <= 0 && mSplashConfig != null) {
                    builder.showType(mSplashConfig.state);
                }

            }
        }, false);

        // With pendingShow set, only the down/up report is sent. The click callback and skip
        // report wait, and mAdClicked lets them happen once.
        if (!pendingShow) {
            if (mAdClicked) {
                Logger2.error("SplashAd", "isAdClicked is true");
                return;
            }
            mAdClicked = true;
            ISplashAd.IAdInteractionListener interactionListener = mInteractionListener;
            if (interactionListener != null) {
                interactionListener.onAdClicked();
            }
            super.reportSkipEvent(0);
        }
    }

    @Override
    public final int getMediationType() {
        // This is a fixed mediation type for this adapter.
        return 3;
    }

    private ISplashAd.IUnitedAdListener unitedAdListener;

}
