/*
 * Adapts a FeedAd splash ad to the abstract splash-ad base class. attachToContainer puts a
 * full-size AdSplashView at the bottom of the container and hands it the ad, its material and the
 * splashCallback controller. Through that controller the view starts, restarts and cancels the
 * countdown, reports the show once (onAdLoaded), gets the mark views inflated, routes clicks and
 * releases views. The controller and the adapter share the base class's state (mAdShowed,
 * mAdClicked, mSplashState, the root and content layouts, the countdown text). Behaviour that
 * belongs to a united ad is forwarded to the listener set through setSplashUnitedAdListener.
 */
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
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IJumpMode;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IShowStyle;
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
import com.ximalaya.ting.android.adsdk.splash.BaseSplashAdComponent;
import com.ximalaya.ting.android.adsdk.splash.FlipGestureListener;
import com.ximalaya.ting.android.adsdk.splash.ForwardingSplashController;
import com.ximalaya.ting.android.adsdk.splash.GestureTouchListener;
import com.ximalaya.ting.android.adsdk.splash.ShakeDetector;
import com.ximalaya.ting.android.adsdk.splash.ShakeSensorView;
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
 * Final adapter typed on FeedAd. Most of its work runs through the anonymous splashCallback, which
 * the AdSplashView receives in attachToContainer.
 */
public final class SplashAdapter extends AbstractSplashAdView<FeedAd> {

    /**
     * May be null. Each read (isLocal, hasMaterial, drawable) checks for null and falls back to
     * false or to no drawable.
     */
    private final SplashAdMaterial adMaterial;
    /**
     * Created only in onAdLoaded, and only for the united-screen show style, so it stays null for
     * every other style.
     */
    private SplashContentBuilder contentBuilder;

    /**
     * Assigned only by showBrandLogo when the logo is actually shown, so setMarkViewsVisible
     * toggles it only in that case.
     */
    @Nullable
    private ImageView brandLogoView;
    /**
     * Found in the inflated mark views by bindAdInteraction. It stays null when there is no ad
     * model or content layout.
     */
    private View adMarkLayout;
    /**
     * Lazily built cache for getOtherInfo.
     */
    private Map<String, Object> otherInfo;

    public SplashAdapter(FeedAd adModel, WeakReference<Activity> activity, SplashAdMaterial adMaterial) {
        super(adModel, activity);
        this.adMaterial = adMaterial;
        this.adModel = adModel;
    }

    @Nullable
    @Override
    public final Map<String, Object> getOtherInfo() {
        // Once built, the map is returned as is, so it reflects adModel as it was on the first
        // successful call.
        if (otherInfo != null) {
            return otherInfo;
        }
        FeedAd adModel = this.adModel;
        // Nothing is cached here, so a later call with a model set still builds the map.
        if (adModel == null) {
            return null;
        }
        otherInfo = new HashMap<>();
        otherInfo.put("adContent", adModel.rawJson);
        otherInfo.put("ad_info_1", adModel.shouldXmClick);
        int showStyle = adModel.showStyle;
        int jumpMode = adModel.jumpModeType;
        // True for show styles 5 and 6, welcome-long and web-ad. Otherwise it is true only for
        // shake or interact jump modes outside the united-screen style. For example, an interact
        // jump mode with the united-screen style gives false.
        otherInfo.put("showOverToShowBottom", showStyle == 5 || showStyle == 6 || showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG
                || showStyle == IShowStyle.IMG_SHOW_TYPE_WEB_AD || (
                (jumpMode == IJumpMode.MODE_YAO_YI_YAO || jumpMode == IJumpMode.MODE_INTERACT) && showStyle != IShowStyle.IMG_SHOW_TYPE_UNITED_SCREEN));
        otherInfo.put("isLandingPageWebAd", SplashViewUtils.isOpenInBrowser(adModel));
        otherInfo.put("responseId", adModel.responseId);
        otherInfo.put("clientIp", adModel.clientIp);
        return otherInfo;
    }

    /**
     * Set in attachToContainer. Until then isUnitedAd and suggestFinishUseTranslationZ return
     * false and canAutoSkip falls through to the base class.
     */
    private AdSplashView splashView;

    @Override
    public final boolean isUnitedAd() {
        // An ad counts as united exactly when the view's strategy also implements
        // SplashFinishListener.
        return splashView != null && splashView.strategy instanceof SplashFinishListener;
    }

    @Override
    public final void setSplashUnitedAdListener(ISplashAd.IUnitedAdListener listener) {
        unitedAdListener = listener;
    }

    @Override
    public final boolean suggestFinishUseTranslationZ() {
        // True only when the strategy is a SplashAdCheck that reports itself as not available.
        return splashView != null && splashView.strategy instanceof SplashAdCheck && !((SplashAdCheck) splashView.strategy).isAvailable();
    }

    /**
     * Reads the "showSplashAdLogo" config flag, with true as the default.
     */
    private static boolean isBrandLogoEnabled() {
        return JsonConfigStore.getInstance().getBoolean("showSplashAdLogo", true);
    }

    @Override
    public final boolean canAutoSkip() {
        super.canAutoSkip();
        // For a united strategy, the actionTriggered flag makes onFinish fire at most once, and
        // true is returned on every call. Other strategies use the base class answer.
        if (splashView != null) {
            if (splashView.strategy instanceof SplashFinishListener) {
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
     * Controller handed to AdSplashView. Its methods bridge the view's requests to the base
     * class's countdown, layouts, listeners and click reporting.
     */
    private final SplashController splashCallback = new SplashController() {

        // Guards onAdLoaded so the show path, including the report and the mark view inflation,
        // runs only once per adapter.
        private boolean shownOnce;

        @Override
        public void onStart() {
            startCountDownIfAdSet();
        }

        @Override
        public boolean isAdShowing() {
            // Showing means shown and the countdown not yet finished.
            return mAdShowed && !mTimerDone;
        }

        @Override
        public void restartAdCountDown() {
            restartCountDown();
        }

        @Override
        public void skipAd() {
            skipSplash();
        }

        @Override
        public void notifyUnitedAnimationBegin() {
            if (unitedAdListener != null) {
                unitedAdListener.onUnitedAnimationBegin();
            }
        }

        @Override
        public void notifyUnitedAnimationEnd() {
            if (unitedAdListener != null) {
                unitedAdListener.onUnitedAnimationEnd();
            }
        }

        @Override
        public void releaseViews() {
            // Background and hint views are released. The lottie view is recycled only if it is a
            // View.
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
            // Returns null once the weak reference is cleared or the activity is finishing, so
            // callers must check for null.
            if (mActivityRef != null && mActivityRef.get() != null && !mActivityRef.get().isFinishing()) {
                return mActivityRef.get();
            }
            return null;
        }

        @Override
        public void setSlideDistance(int distance) {
            if (mSplashState != null) {
                // The slide distance is kept as the state's progress. It is dropped when there is
                // no splash state.
                mSplashState.progress = distance;
            }
        }

        @Override
        public void setMarkViewsVisible(boolean visible) {
            // GONE rather than INVISIBLE, so hidden marks give up their layout space. Views that
            // were never created are skipped.
            if (brandLogoView != null) {
                brandLogoView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            if (adMarkLayout != null) {
                adMarkLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void handleClick(AdDownUpPositionModel clickInfo,
                                          boolean downUp,
                                          ReportBuilderCallback callback) {
            FeedAd currentAd = adModel;
            // With clickable area type 2, a click that is not a down-up gesture only triggers the
            // colour change and is neither reported nor counted. Every other click goes to
            // onDownUpPositionChanged with pendingShow false, which also marks the ad clicked.
            if (currentAd != null && currentAd.clickableAreaType == 2 && !downUp) {
                XmAdSdk.InstanceHolder.getInstance();
                applyColorChange();
                return;
            }
            onDownUpPositionChanged(clickInfo, callback, false);
        }

        @Override
        public void setSkippable(boolean skippable) {
            // The skip style is applied only when turning skippable on. Turning it off just hides
            // the countdown text.
            if (skippable) {
                applySkipStyle(adModel);
            }
            if (mCountDownText != null) {
                mCountDownText.setVisibility(skippable ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void openHybridPage(String url) {
            AdClickHandler.openHybridPage(url, AdModelConverter.toAdModel(adModel));
        }

        @Override
        public void setLogoAreaHeight(int heightPx) {
            // The height is stored even when the logo view does not exist yet.
            mLogoHeightPx = heightPx;
            if (mLogoView != null) {
                ViewGroup.LayoutParams layoutParams = mLogoView.getLayoutParams();
                layoutParams.height = heightPx;
                mLogoView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int[] getUnitZoomRect() {
            // Without a united listener there is no zoom rectangle and null is returned.
            if (unitedAdListener != null) {
                return unitedAdListener.getUnitZoomRect();
            }
            return null;
        }

        @Override
        public void interceptTouchesOver(View maskView) {
            SplashViewUtils.setupBoundsIntercept(adModel, maskView, mNoClickView);
        }

        @Override
        public void onAdLoaded(FeedAd adModel, SplashAdState state) {
            // A second load only asserts, which throws in debug builds, and then returns without
            // showing again.
            if (shownOnce) {
                DebugAssert.throwIfDebug("\u5df2\u7ecf\u771f\u6b63\u5c55\u793a\u8fc7\u4e00\u6b21\u4e86,debug\u73af\u5883\u4e0b\u4f1a\u629b\u51fa\u5f02\u5e38");
                return;
            }
            shownOnce = true;
            // For the united-screen style the giant cover, box cover and first video frame are
            // prefetched. When dazzleType is non-empty and not "NO", the builder also loads the
            // three dazzle covers and the button cover.
            if (adModel != null && adModel.showStyle == IShowStyle.IMG_SHOW_TYPE_UNITED_SCREEN) {
                contentBuilder = new SplashContentBuilder();
                IImageSource imageSource = XmAdSdk.InstanceHolder.getInstance().getImageSource();
                imageSource.downloadImage(adModel.giantCover, null, true);
                imageSource.downloadImage(adModel.boxCover, null, true);
                imageSource.downloadImage(adModel.videoFirstFrame, null, true);

                SplashContentBuilder builder = contentBuilder;
                if (adModel != null && !TextUtils.isEmpty(adModel.dazzleType) && !"NO".equals(adModel.dazzleType)) {
                    builder.loadCover(adModel.dazzleCover1, "dazzleCover1");
                    builder.loadCover(adModel.dazzleCover2, "dazzleCover2");
                    builder.loadCover(adModel.dazzleCover3, "dazzleCover3");
                    builder.loadCover(adModel.buttonCover, "buttonCover");
                }
            }
            // Without material both flags default to false.
            boolean isLocalCache = adMaterial != null && adMaterial.isLocal;
            boolean hasMaterial = adMaterial != null && adMaterial.hasMaterial;
            // The show report takes its show type from the splash state. When the state has a
            // previous value (lastState of 0 or more), the boot-up order is also set to 0.
            showAdWithReport(isLocalCache, hasMaterial, new ReportBuilderHandler() {
                @Override
                public void handleBuildReport(SDKAdReportModel.Builder builder) {
                    if (state != null) {
                        builder.showType(state.state);
                        if (state.lastState >= 0) {
                            builder.bootUpOrder(0);
                        }
                    }
                }
            });

            // The mark views are inflated before setSplashData so they exist when the base class
            // sets up the rest of the screen.
            bindAdInteraction(adModel, state);

            // Skip style, background, guidance, the hint for the jump mode, the logo colour
            // change and the touch tracer, as the base class sets them up.
            setSplashData(state);

            {
                // This guard runs after the show report has already been sent. It keeps onAdShow
                // to a single call even if mAdShowed was set elsewhere.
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

    /**
     * The countdown starts only when an ad model is present.
     */
    private void startCountDownIfAdSet() {
        if (adModel != null) {
            startCountDown();
        }
    }

    /**
     * inflate is called with attachToRoot set to true, so markRoot is mContentLayout itself and
     * each lookup below searches the whole content layout. The full-screen mark layout is used for
     * special-layout ads.
     */
    private void bindAdInteraction(FeedAd adModel, SplashAdState state) {
        if (adModel != null && mContentLayout != null) {
            Context context = mContentLayout.getContext();
            View markRoot = FactoryInstaller.wrapInflater(LayoutInflater.from(context)).inflate(ResourceHelper.getLayoutId(context, SplashViewUtils.isSpecialLayoutAd(adModel) ?
                    "xm_ad_splash_mark_views_for_full" : "xm_ad_splash_mark_views"), mContentLayout, true);
            ImageView adMarkTitleView = (ImageView) markRoot.findViewById(ResourceHelper.getId(context, "host_brand_logo"));
            ImageView adMarkView = (ImageView) markRoot.findViewById(ResourceHelper.getId(context, "host_ad_tag_mark"));
            TextView wifiTextTag = (TextView) markRoot.findViewById(ResourceHelper.getId(context, "host_wifi_loaded_tag"));
            AdSourceFromView titleSourceView = (AdSourceFromView) markRoot.findViewById(ResourceHelper.getId(context, "host_splash_ad_source_from"));
            showBrandLogo(adMarkTitleView);
            showAdTag(adModel, adMarkView, adMaterial);
            showWifiTag(wifiTextTag, state);
            // The source view may be absent from the chosen layout.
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
        // The source view is bound in its "loading" state and shown at once.
        view.bindAdWithState(adModel, "loading");
        view.setVisibility(View.VISIBLE);
    }

    private static void showWifiTag(TextView wifiTag, SplashAdState state) {
        if (wifiTag != null && state != null) {
            // The wifi tag is made visible only for splash states 1 and 2. Otherwise it keeps its
            // inflated visibility.
            if (state.state == 1 || state.state == 2) {
                wifiTag.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showAdTag(FeedAd adModel, ImageView adTagView, SplashAdMaterial adMaterial) {
        if (adModel == null || mContentLayout == null) {
            return;
        }
        Drawable customPicDrawable = adMaterial != null ? adMaterial.drawable : null;
        // A custom tag image applies only to non-operation ads with skip tip style 2. The
        // material's drawable is preferred. Otherwise adMark is loaded at 24 by 14 dp, with the
        // style-2 tag drawable as the default.
        if (adTagView != null && adModel != null && !AdTypeUtils.isOperationType(adModel) && adModel.skipTipStyle == 2) {
            if (customPicDrawable != null) {
                adTagView.setImageDrawable(customPicDrawable);
            } else {
                IImageSource imageSource = XmAdSdk.InstanceHolder.getInstance().getImageSource();
                if (imageSource != null) {
                    IImageSource.Options options = new IImageSource.Options.Builder()
                            .defaultImageSource(ResourceHelper.getDrawableId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_tag_style_2"))
                            .targetHeight(AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, 14.0F))
                            .targetWidth(AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, 24.0F)).build();
                    imageSource.displayImage(adModel.adMark, adTagView, options, null);
                }
            }
        }
        // The tag is shown whatever the style. The status-bar offset applies only to ads that are
        // not special-layout, and only while the activity is still referenced.
        adTagView.setVisibility(View.VISIBLE);
        if (!SplashViewUtils.isSpecialLayoutAd(adModel) && mActivityRef != null && mActivityRef.get() != null) {
            SplashViewUtils.applyStatusBarOffset(mActivityRef.get(), adTagView);
        }
    }

    private void showBrandLogo(ImageView adMarkTitleView) {
        // The brand logo shows only for special-layout ads with no ad type, and only when config
        // allows it (default true). Otherwise brandLogoView stays null and setMarkViewsVisible
        // leaves it alone.
        if (SplashViewUtils.isSpecialLayoutAd(adModel) && !AdErrorChecker.hasAdType(adModel) && isBrandLogoEnabled()) {
            adMarkTitleView.setImageDrawable(mBrandLogoDrawable);
            SplashViewUtils.applyStatusBarOffset(mActivityRef != null ? mActivityRef.get() : null, adMarkTitleView);
            adMarkTitleView.setVisibility(View.VISIBLE);
            brandLogoView = adMarkTitleView;
        }
    }

    @Override
    public final void attachToContainer(ViewGroup splashContainer) {
        // The view is added at index 0, below any existing children, with MATCH_PARENT (-1) in
        // both directions. splashView must be set before binding, because the strategy checks read
        // it.
        AdSplashView adSplashView = new AdSplashView(splashContainer.getContext());
        this.splashView = adSplashView;
        splashContainer.addView(adSplashView, 0, new ViewGroup.LayoutParams(-1, -1));
        FeedAd adModel = this.adModel;
        SplashAdMaterial adMaterial = this.adMaterial;
        SplashController splashCallback = this.splashCallback;

        // The view picks the component for the show style, shows it and binds its clicks.
        adSplashView.bindSplashAd(adModel, adMaterial, splashCallback);
    }

    @Override
    public final void onDownUpPositionChanged(AdDownUpPositionModel clickInfo, final ReportBuilderCallback callback, boolean pendingShow) {
        // The click report uses the given position or, when that is null, the stored
        // mDownUpPosition.
        reportClick(clickInfo == null ? mDownUpPosition : clickInfo, new ReportBuilderCallback() {
            @Override
            public void onBuildReport(SDKAdReportModel.Builder builder) {
                if (callback != null) {
                    callback.onBuildReport(builder);
                }

                // This runs after the caller's callback, so a show type the caller set wins. The
                // splash state only fills in a show type that is still zero or negative.
                if (builder.getShowType() <= 0 && mSplashState != null) {
                    builder.showType(mSplashState.state);
                }

            }
        }, false);

        // With pendingShow true, only the click report is sent. Otherwise the first click sets
        // mAdClicked, notifies onAdClicked and reports a skip event with 0. Later clicks are
        // logged and stop there.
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
    protected boolean isDirectAd() {
        // Always reports this adapter's ad as direct.
        return true;
    }

    /**
     * The mediation type is the constant 3, whatever the ad model.
     */
    public final int getMediationType() {
        return 3;
    }

    /**
     * Set by setSplashUnitedAdListener and possibly null. Each forwarding method in splashCallback
     * checks it first.
     */
    private ISplashAd.IUnitedAdListener unitedAdListener;

}
