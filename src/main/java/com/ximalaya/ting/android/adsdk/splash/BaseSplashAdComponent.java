/*
 * Base for splash ad components that put one ad view into a host container and size its image.
 * showAdView stores the ad and material, has the subclass build the root view and holder, binds
 * the material if there is any, and then calls controller.onStart. Subclasses later call setBitmap
 * or setBitmapWithBlur to lay out and fill their image view. The layout is chosen from the ad's
 * nonFullScreenStyleAdaptType, its cmpType and whether it has an ad type or a special layout. Most
 * paths then tell the controller, through setLogoAreaHeight, how many pixels are left below the
 * image. Screen sizes come from the SDK-wide context held by XmAdSdk.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.BlurUtil;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.longaditem.LongAdStateListener;

/**
 * 开屏广告组件基类。
 */
public abstract class BaseSplashAdComponent<T extends SplashViewHolder> implements LongAdStateListener {

    /**
     * Height in dp kept free below the image, for example 360 px at density 3. Screen height minus
     * this is the available image height used by isScaleAcceptable, setBlurredBackground and
     * getAvailableHeight.
     */
    public static final int BOTTOM_BAR_DP = 120;
    /**
     * Used only by fitViewToAspectRatio: the image may grow to the screen height minus this many
     * dp, so at least 55 dp stay below it.
     */
    private static final int SAFE_AREA_DP = 55;
    /**
     * Upper bound in dp on the logo height that fitViewToAspectRatio reports, however much room
     * the image leaves.
     */
    private static final int MAX_HEIGHT_DP = 240;
    /**
     * Set once in the constructor. Every logo height report and the onStart and onAdLoaded calls
     * go through it.
     */
    ForwardingSplashController controller;
    /**
     * Set by showAdView only when the ad is non-null, and null before the first such call.
     */
    FeedAd adModel;
    /**
     * Rebuilt by createHolder on every showAdView call, replacing the previous holder.
     */
    protected T viewHolder;
    private SplashAdMaterial material;

    public BaseSplashAdComponent(ForwardingSplashController controller) {
        this.controller = controller;
    }

    @CallSuper
    @Override
    public void onShow() {

    }

    @CallSuper
    @Override
    public void onHide() {

    }

    @CallSuper
    @Override
    public void onClose() {

    }

    /**
     * Returns true only when the bitmap's height-to-width ratio differs from that of the available
     * area (screen minus bottom bar) by more than a configured threshold; the caller then uses the
     * blurred-background layout. Example at 1080x2340 px and density 3: the available ratio is
     * 1980/1080 ≈ 1.833. A 1080x1920 image (1.778) is 0.056 below it, within the default 0.17, so
     * the result is false. A 1080x1350 image (1.25) is 0.583 below it, so the result is true.
     */
    private static boolean isScaleAcceptable(Bitmap bitmap, ImageView adImageView) {
        if (adImageView == null || bitmap == null) {
            return false;
        }
        // Config switch, on by default. When it is off, the caller falls back to
        // fitViewToAspectRatio.
        boolean supportAdaptThreeScreen = JsonConfigStore.ConfigInstanceHolder.getInstance().getBoolean("splashMaxScaleDistanceEnable", true);
        if (!supportAdaptThreeScreen) {
            return false;
        }
        int screenHeight = DeviceUtils.getScreenHeight(XmAdSdk.InstanceHolder.getInstance().context);
        int screenWidth = DeviceUtils.getScreenWidth(XmAdSdk.InstanceHolder.getInstance().context);
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        // A zero size would make the ratios below divide by zero.
        if (screenHeight == 0 || screenWidth == 0 || imageWidth == 0 || imageHeight == 0) {
            return false;
        }

        float ratioOfAvailableScreen = (((screenHeight - AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, BOTTOM_BAR_DP)) * 1.0f) / screenWidth);
        float ratioOfImage = (imageHeight * 1.0f / imageWidth);
        // A positive value means the image is taller than the available area.
        float scaleAbsValue = ratioOfImage - ratioOfAvailableScreen;

        // Taller images use the tighter default threshold of 0.1. Shorter images use 0.17, and
        // their difference is flipped so that it is positive. Both thresholds come from config.
        if (scaleAbsValue > 0) {
            float maxScaleValue = JsonConfigStore.ConfigInstanceHolder.getInstance().getFloat("splashMaxScaleDistanceNegative", 0.1f);
            Logger2.writeToFile("BaseSplashAdComponent : negative maxScaleValue=" + maxScaleValue + "   scaleAbsValue=" + scaleAbsValue);
            if (scaleAbsValue <= maxScaleValue) {
                return false;
            }
        } else {
            float maxScaleValue = JsonConfigStore.ConfigInstanceHolder.getInstance().getFloat("splashMaxScaleDistance", 0.17f);
            scaleAbsValue = ratioOfAvailableScreen - ratioOfImage;
            Logger2.writeToFile("BaseSplashAdComponent : maxScaleValue=" + maxScaleValue + "   scaleAbsValue=" + scaleAbsValue);
            if (scaleAbsValue <= maxScaleValue) {
                return false;
            }
        }
        return true;
    }

    /**
     * Blurs the bitmap with radius 15 into the view background and sizes the view to the full
     * screen width and the available height. The unblurred image, drawn FIT_CENTER by the caller,
     * then sits over its own blurred copy. If the view has no layout params its size is left
     * alone, but the bottom bar height is still reported as the logo area.
     */
    private void setBlurredBackground(Bitmap bitmap, ImageView adImageView) {
        int screenWidth = DeviceUtils.getScreenWidth(XmAdSdk.InstanceHolder.getInstance().context);
        int bottomBarPx = AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, BOTTOM_BAR_DP);
        int screenHeight = DeviceUtils.getScreenHeight(XmAdSdk.InstanceHolder.getInstance().context) - bottomBarPx;
        Bitmap blur = BlurUtil.blurBitmapWithRadius(XmAdSdk.InstanceHolder.getInstance().context, bitmap, 15);
        adImageView.setBackground(new BitmapDrawable(blur));
        ViewGroup.LayoutParams layoutParams = adImageView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            adImageView.setLayoutParams(layoutParams);
        }
        controller.setLogoAreaHeight(bottomBarPx);
    }

    private FeedAd getAdModel() {
        return adModel;
    }

    private ForwardingSplashController getController() {
        return controller;
    }

    private static Context getContext() {
        return XmAdSdk.InstanceHolder.getInstance().context;
    }

    /**
     * For example 2340 - 360 = 1980 px on a 2340 px screen at density 3.
     */
    private static int getAvailableHeight() {
        return DeviceUtils.getScreenHeight(XmAdSdk.InstanceHolder.getInstance().context) - AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, BOTTOM_BAR_DP);
    }

    /**
     * Called by showAdView with the target container; showAdView then adds the returned view to
     * that container.
     */
    abstract View createView(ViewGroup container);

    /**
     * Called right after the root is attached. The holder becomes viewHolder and is passed to
     * bindAdMaterial.
     */
    abstract T createHolder(View root);

    /**
     * Called only when the material is non-null, before the root is made visible.
     */
    abstract SplashAdState bindAdMaterial(T holder, FeedAd adModel, SplashAdMaterial material);

    public final void showAdView(FeedAd adModel, SplashAdMaterial material, ViewGroup container) {
        Logger2.writeToFile("SplashAd : showAdView " + adModel);
        // A null ad leaves the container and all fields unchanged.
        if (adModel == null) {
            return;
        }
        // The fields are set before createView, so subclass code in createView, createHolder and
        // bindAdMaterial can read them.
        this.adModel = adModel;
        this.material = material;
        View root = createView(container);
        // 绑定完成前先隐藏。
        root.setVisibility(View.INVISIBLE);
        // Clearing the container first leaves this root as its only child.
        container.removeAllViews();
        container.addView(root);
        viewHolder = createHolder(root);
        // Without material nothing is bound to the holder, but the view is still shown.
        if (material != null) {
            bindAdMaterial(viewHolder, adModel, material);
        }
        root.setVisibility(View.VISIBLE);
        // Runs only after the root is attached, bound and visible.
        controller.onStart();
    }

    /**
     * Passes interlaceFit as false, so the blurred-background branch is never taken for this call.
     */
    final void setBitmap(@Nullable Bitmap bitmap, @Nullable FeedAd adModel, ImageView adImageView) {
        setBitmapWithBlur(bitmap, adModel, adImageView, false);
    }

    /**
     * Sizes the image view by ad type and layout, reports the leftover height through
     * setLogoAreaHeight, then sets the bitmap. It returns early, with nothing set, on a null bitmap,
     * view or ad, or a zero-height bitmap.
     */
    final void setBitmapWithBlur(@Nullable Bitmap bitmap, @Nullable FeedAd adModel, ImageView adImageView, boolean interlaceFit) {
        if (bitmap == null)
            return;
        if (adImageView == null) {
            return;
        }
        if (bitmap.getHeight() == 0) {
            return;
        }
        if (adModel == null) {
            return;
        }
        // True when AdErrorChecker finds an ad type or the ad has a special layout. Such ads go
        // through resetViewLayout instead of being sized from the bitmap.
        boolean isAdFeedAd = (AdErrorChecker.hasAdType(adModel) || SplashViewUtils.isSpecialLayoutAd(adModel));
        int cmpType = adModel.cmpType;
        // Only -1 and -2 use the fill-width sizing below. Any other value goes to the aspect-ratio
        // fit or the blurred background.
        boolean hasCmpType = (cmpType != -1 && cmpType != -2);
        // Adapt type 1 takes precedence over cmpType. setBlurredBitmap sets the bitmap itself, so
        // the early return skips the setImageBitmap at the end.
        if (adModel.nonFullScreenStyleAdaptType == 1) {
            setBlurredBitmap(bitmap, adImageView);
            return;
        }

        if (!hasCmpType) {
            if (cmpType == -1) {
                if (isAdFeedAd) {
                    resetViewLayout(adImageView, adModel);
                } else {
                    int screenWidth = DeviceUtils.getScreenWidth(XmAdSdk.InstanceHolder.getInstance().context);
                    // The view must already have layout params. Its height is left as it is; the
                    // bottom margin decides how far down the image reaches.
                    ViewGroup.LayoutParams adImageViewLp = adImageView.getLayoutParams();
                    adImageViewLp.width = screenWidth;
                    // Example on a 1080x2340 screen: a 720x1280 bitmap gives scale 1.5 and height
                    // 1920, which is under the 1980 cap, so the bottom margin and the reported
                    // logo height are both 420. A 720x1440 bitmap would give 2160, capped to 1980,
                    // with a margin of 360.
                    float scaleable = (screenWidth * 1.0f) / bitmap.getWidth();
                    int adImageViewHeight = (int) (bitmap.getHeight() * scaleable);
                    int maxAvailableAreaHeight = getAvailableHeight();
                    if (adImageViewHeight > maxAvailableAreaHeight) {
                        adImageViewHeight = maxAvailableAreaHeight;
                    }
                    if (adImageViewLp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) adImageViewLp;
                        int screenHeight = DeviceUtils.getScreenHeight(XmAdSdk.InstanceHolder.getInstance().context);
                        int marginHeight = (screenHeight - adImageViewHeight);
                        marginLayoutParams.bottomMargin = marginHeight;
                    }
                    adImageView.setLayoutParams(adImageViewLp);
                    // FIT_XY stretches the bitmap to the view bounds, so an image cut down by the
                    // cap is squashed.
                    adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (adImageViewLp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) adImageViewLp;
                        int bottomMargin = marginLayoutParams.bottomMargin;
                        // The logo height is reported only when the layout params carry margins.
                        controller.setLogoAreaHeight(bottomMargin);
                    }
                }
            } else if (cmpType == -2) {
                if (isAdFeedAd) {
                    resetViewLayout(adImageView, adModel);
                } else {
                    // Same sizing as the -1 case; only the way the bitmap is drawn differs.
                    int screenWidth = DeviceUtils.getScreenWidth(XmAdSdk.InstanceHolder.getInstance().context);
                    ViewGroup.LayoutParams adImageViewLp = adImageView.getLayoutParams();
                    adImageViewLp.width = screenWidth;
                    float scaleable = (screenWidth * 1.0f) / bitmap.getWidth();
                    int adImageViewHeight = (int) (bitmap.getHeight() * scaleable);
                    int maxAvailableAreaHeight = getAvailableHeight();
                    if (adImageViewHeight > maxAvailableAreaHeight) {
                        adImageViewHeight = maxAvailableAreaHeight;
                    }
                    if (adImageViewLp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) adImageViewLp;
                        int screenHeight = DeviceUtils.getScreenHeight(XmAdSdk.InstanceHolder.getInstance().context);
                        int marginHeight = (screenHeight - adImageViewHeight);
                        marginLayoutParams.bottomMargin = marginHeight;
                    }
                    adImageView.setLayoutParams(adImageViewLp);

                    // MATRIX scales by width only, from the top-left corner. The image keeps its
                    // aspect ratio, and whatever extends past the view's bottom edge is cropped
                    // instead of squashed.
                    adImageView.setScaleType(ImageView.ScaleType.MATRIX);
                    int viewWidth = adImageViewLp.width;
                    int bitmapWidth = bitmap.getWidth();
                    float scale = viewWidth / (float) bitmapWidth;
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(0, 0);
                    adImageView.setImageMatrix(matrix);
                    if (adImageViewLp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) adImageViewLp;
                        int bottomMargin = marginLayoutParams.bottomMargin;
                        controller.setLogoAreaHeight(bottomMargin);
                    }
                }
            }
        } else {
            if (!isAdFeedAd) {
                // interlaceFit is only taken into account here, for non-feed ads whose cmpType is
                // neither -1 nor -2.
                if (interlaceFit) {
                    // The blurred background is used only when the aspect mismatch exceeds the
                    // thresholds; otherwise the view is resized to the bitmap's aspect ratio.
                    if (isScaleAcceptable(bitmap, adImageView)) {
                        long start = System.currentTimeMillis();
                        setBlurredBackground(bitmap, adImageView);
                        Logger2.writeToFile("BaseSplashAdComponent.setBitmapToImage blur模糊的时间是=" + (System.currentTimeMillis() - start));
                        adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        fitViewToAspectRatio(bitmap.getWidth(), bitmap.getHeight(), adImageView);
                        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                } else {
                    fitViewToAspectRatio(bitmap.getWidth(), bitmap.getHeight(), adImageView);
                    adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            } else {
                resetViewLayout(adImageView, adModel);
            }
        }
        // Every path except adapt type 1 ends here, after the layout and scale type are set.
        adImageView.setImageBitmap(bitmap);
    }

    /**
     * Uses a stronger radius of 20 than setBlurredBackground and shows the image FIT_CENTER over
     * it. Reporting 0 keeps no logo area below the ad.
     */
    private void setBlurredBitmap(@Nullable Bitmap bitmap, ImageView adImageView) {
        Bitmap blur = BlurUtil.blurBitmapWithRadius(XmAdSdk.InstanceHolder.getInstance().context, bitmap, 20);
        adImageView.setBackground(new BitmapDrawable(XmAdSdk.InstanceHolder.getInstance().context.getResources(), blur));
        adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        controller.setLogoAreaHeight(0);
        adImageView.setImageBitmap(bitmap);
    }

    /**
     * Gives the view a white background and FIT_XY. The layout is reset to match_parent with a
     * zero bottom margin only when AdErrorChecker finds no ad type, which is the special-layout
     * case; ads with an ad type keep their current size. In both cases the current bottom margin
     * is reported, which is 0 after a reset.
     */
    private void resetViewLayout(ImageView adImageView, FeedAd adModel) {
        if (adImageView == null) {
            return;
        }
        if (!AdErrorChecker.hasAdType(adModel)) {
            ViewGroup.LayoutParams adImageViewLp = adImageView.getLayoutParams();
            adImageViewLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            adImageViewLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (adImageViewLp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) adImageViewLp;
                marginLayoutParams.bottomMargin = 0;
            }
            adImageView.setLayoutParams(adImageViewLp);
        }

        adImageView.setBackgroundColor(Color.parseColor("#ffffff"));
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams adImageViewLp = adImageView.getLayoutParams();
        if (adImageViewLp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) adImageViewLp;
            int bottomMargin = marginLayoutParams.bottomMargin;
            controller.setLogoAreaHeight(bottomMargin);
        }
    }

    /**
     * Hands the subclass's state to controller.onAdLoaded together with the ad.
     */
    final void forwardAdState(FeedAd adModel, SplashAdState adState) {
        controller.onAdLoaded(adModel, adState);
    }

    /**
     * Gives the view the full screen width and a height in the template's proportion, capped at
     * the screen height minus 55 dp, and reports the height left below it, capped at 240 dp. At
     * 1080x2340 px and density 3 the caps are 2175 and 720. A 1080x1920 template leaves 420, which
     * is reported as is. A 1080x1080 template leaves 1260, so 720 is reported. A 1080x2400
     * template is capped to 2175 and leaves 165.
     */
    final void fitViewToAspectRatio(int templateWidth, int templateHeight, @Nullable View view) {
        if (view == null) {
            return;
        }

        int screenHeight = DeviceUtils.getScreenHeight(getContext());
        int screenWidth = DeviceUtils.getScreenWidth(getContext());
        // A zero template width with a positive height makes this float infinity. The int cast
        // turns that into Integer.MAX_VALUE, which the cap below reduces to scaleLine.
        int dstHeight = (int) (screenWidth * 1.0f / templateWidth * templateHeight);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Without layout params the method returns before reporting any logo height.
        if (lp == null) return;

        int scaleLine = screenHeight - AdCommonUtils.dpToPx(getContext(), SAFE_AREA_DP);
        int lineTouch = AdCommonUtils.dpToPx(getContext(), MAX_HEIGHT_DP);

        int finalHeight = dstHeight;
        if (finalHeight > scaleLine) {
            finalHeight = scaleLine;
        }

        lp.width = screenWidth;
        lp.height = finalHeight;

        view.setLayoutParams(lp);

        int progressValue = screenHeight - finalHeight;
        if (progressValue > lineTouch) {
            controller.setLogoAreaHeight(lineTouch);
        } else {
            controller.setLogoAreaHeight(progressValue);
        }
    }
}
