/*
 * Static helpers for the splash ad screen that decide, from a FeedAd's showStyle, jumpModeType,
 * link fields and skip-area settings, how the screen is laid out and how it reacts to touch. The
 * flip-area helper builds a transparent view whose touches pass through GestureTouchListener into
 * FlipGestureListener, which reports back through the FlipListener interface declared here.
 * Skip-area helpers either widen a view with negative margins or install a TouchInterceptor on a
 * CanInterceptView. Thresholds and proportions come from JsonConfigStore keys, with the defaults
 * written in the code.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.animation.ArgbEvaluator;
import android.content.ComponentName;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.ActivityUtil;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.util.ViewLayoutUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IJumpMode;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IShowStyle;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.helper.AdTypeUtils;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.view.CanInterceptView;

/**
 * 开屏视图相关工具类
 */
public final class SplashViewUtils {

    /**
     * 判断当前广告样式在指定状态下是否允许展示。
     * - 空广告 → 放行
     * - 部分样式在特定状态下屏蔽
     *
     * @param mAd    广告
     * @param result 当前状态
     * @return true 允许展示；false 屏蔽
     */
    private static boolean isAdAllowedForMode(FeedAd mAd, SplashAdState result) {
        if (mAd == null) {
            return true;
        }
        // An ad flagged by AdErrorChecker.hasAdType is blocked before any style check, even when
        // the state is null.
        if (AdErrorChecker.hasAdType(mAd)) {
            return false;
        }
        // A null state skips every style rule and allows the ad. Example: showStyle 9 with state 2
        // gives false, while showStyle 9 with state 0 gives true.
        if (result != null) {
            if (mAd.showStyle == 9
                    && result.state == 2) {
                return false;
            }
            // State 1 blocks only styles 5 and 6; the other rules look at states 0 and 2.
            if (result.state == 1 && (mAd.showStyle == 5
                    || mAd.showStyle == 6)) {
                return false;
            }
            if (mAd.showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG
                    && result.state == 0) {
                return false;
            }
            if (mAd.showStyle == IShowStyle.IMG_SHOW_TYPE_UNITED_SCREEN
                    && result.state == 2) {
                return false;
            }
            if (mAd.showStyle == IShowStyle.IMG_SHOW_TYPE_WEB_AD
                    && result.state == 2) {
                return false;
            }
            if (mAd.showStyle == 10
                    && result.state == 2) {
                return false;
            }
        }
        return true;
    }

    /**
     * 给 TextView 设置纯色背景。
     *
     * @param tv               目标视图（null 时无副作用）
     * @param color            背景颜色
     * @param setAlpha         是否使用固定透明度
     */
    private static void applyBackgroundColor(TextView tv, int color, boolean setAlpha) {
        // Delegates unchanged; setAlpha maps to the fixed 0.75 alpha in setRoundedBackground.
        setRoundedBackground(tv, color, setAlpha);
    }

    /**
     * 判断广告是否属于指定的几种展示样式。
     *
     * @param mAd    广告
     * @return true 属于；false 不属于
     */
    private static boolean isSpecialAdType(FeedAd mAd) {
        if (mAd == null) {
            return false;
        }
        // Any ad whose style is outside these five values gives false.
        return mAd.showStyle == 5
                || mAd.showStyle == 6
                || mAd.showStyle == 9
                || mAd.showStyle == 10
                || mAd.showStyle == IShowStyle.IMG_SHOW_TYPE_UNITED_SCREEN;
    }

    /**
     * 将视图改为对齐父布局顶部，并设置顶部外边距。
     *
     * @param targetView    要调整的视图
     * @param topMarginPx   顶部外边距像素
     */
    private static void alignToTop(View targetView, int topMarginPx) {
        if (targetView == null) return;

        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        // Only RelativeLayout params are changed; views with other params are left untouched.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) layoutParams;
            // The bottom and sibling anchors are removed first, because keeping one next to
            // ALIGN_PARENT_TOP would stretch the view or pull it away from the new top placement.
            rlp.removeRule(RelativeLayout.ALIGN_TOP);
            rlp.removeRule(RelativeLayout.ALIGN_BOTTOM);
            rlp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlp.topMargin = topMarginPx;
            targetView.setLayoutParams(rlp);
        }
    }

    /**
     * 获取 decor view 的背景 drawable。
     *
     * @param mActivity 当前页 Activity
     * @return 背景 drawable，不可用时返回 null
     */
    private static Drawable getDecorBackground(Activity mActivity) {
        // Each step of the chain is checked before the next call, so a missing window, decor view
        // or background gives null.
        if (mActivity != null && mActivity.getWindow() != null
                && mActivity.getWindow().getDecorView() != null
                && mActivity.getWindow().getDecorView().getBackground() != null) {
            return mActivity.getWindow().getDecorView().getBackground();
        }
        return null;
    }

    /**
     * 按配置的滑动区域比例设置滑动区域视图的顶部边距。
     *
     * @param flipView   滑动区域视图
     * @param height     从屏幕高度中扣除的高度
     */
    public static void setFlipAreaMargin(View flipView, int height) {
        // Views that are invisible or gone, and views whose params are not MarginLayoutParams, are
        // left as they are.
        if (flipView != null && flipView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams params = flipView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                // splashFlipArea is the share of the available height that the flip area keeps at
                // the bottom, and the top margin takes the rest. Example: a 2000 px screen, height
                // 200 and an area of 0.4 give (1800 × 0.6) = 1080 px of top margin; the default of
                // 1.0 gives a margin of 0.
                float splashFlipArea = JsonConfigStore.getInstance().getFloat("splashFlipArea", 1.0F);
                Logger2.writeToFile("areaPercent = " + splashFlipArea);
                marginParams.setMargins(0,
                        (int) ((DeviceUtils.getScreenHeight(flipView.getContext()) - height) * (1.0F - splashFlipArea)),
                        0, 0);
                flipView.setLayoutParams(marginParams);
            }
        }
    }

    /**
     * 判断点击后是否按落地页方式打开。
     *
     * @param ad 广告实体
     * @return 能唤起 DP 链接时返回 false；否则按链接类型判断
     */
    public static boolean isOpenInBrowser(FeedAd ad) {
        // DP 链接能匹配到目标 Activity 时不走落地页
        if (ad != null && !AdErrorChecker.hasAdType(ad)) {
            String dpLink = ad.dpRealLink;
            if (!TextUtils.isEmpty(dpLink)) {
                // Any exception while parsing or resolving is logged, and the method then goes on
                // to the link-type checks.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(dpLink));
                    // If some installed activity can handle the deep link, the click is not sent
                    // to a landing page.
                    ComponentName info = intent.resolveActivity(XmAdSdk.getInstance().context.getPackageManager());
                    if (info != null) {
                        return false;
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
            // openlinkType 16 or click type 17 never opens a landing page, whatever the linkType
            // is.
            if (ad.openlinkType == 16 || ad.getClickType() == 17) {
                return false;
            }
            // Example: linkType 0 with openlinkType 0 gives true, while linkType 1 with
            // openlinkType 1 gives false.
            return (ad.linkType == 1 || ad.linkType == 0) && ad.openlinkType != 1;
        }
        return false;
    }

    /**
     * 创建滑动区域视图。
     * 仅 jumpModeType 为 4 或 14 时创建透明占位视图，手势回调交由 FlipListener。
     *
     * @param ad          广告
     * @param listener    滑动手势监听
     * @return 透明占位 View；不适用则 null
     */
    private static View createFlipArea(FeedAd ad, FlipListener listener) {
        // Ads with click type 2 and ads flagged by AdErrorChecker get no flip area.
        if (ad == null || ad.getClickType() == 2 || AdErrorChecker.hasAdType(ad)) {
            return null;
        }
        int jumpMode = ad.jumpModeType;
        if (jumpMode != IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP && jumpMode != IJumpMode.MODE_SLIDE_JUMP_TEST) {
            return null;
        }
        View result = new View(XmAdSdk.getInstance().context);
        // The configured distance is in dp, with a default of 60, and is converted to pixels for
        // FlipGestureListener; on a density-3 screen, 60 dp comes to about 180 px.
        int configValue = JsonConfigStore.getInstance().getInt("splashFlipDistance", 60);
        Logger2.writeToFile("FlipAreaView flipArea = " + configValue);
        int swipeDistance = AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, configValue);
        // The upward-only rule applies only to the color-change slide mode and follows config,
        // default true; the test mode accepts both directions, and FlipGestureListener also
        // accepts horizontal swipes in that mode.
        boolean swipeUp = ad.jumpModeType == IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP
                ? JsonConfigStore.getInstance().getBoolean("splashFlipOnlyUp", true)
                : false;
        Logger2.writeToFile("FlipAreaView : onlyUpFling =" + swipeUp);
        GestureDetector gestureDetector = new GestureDetector(XmAdSdk.getInstance().context,
                new FlipGestureListener(ad, listener, swipeUp, swipeDistance, result));
        // The view is returned without layout params, so the caller must size it and add it to a
        // parent.
        result.setOnTouchListener(new GestureTouchListener(gestureDetector));
        return result;
    }

    /**
     * 将广告标签图片展示到指定 ImageView。
     * 仅 skipTipStyle 为 2 时生效；优先使用传入的 drawable，否则通过 IImageSource 加载。
     *
     * @param ad         广告
     * @param image      目标 ImageView
     * @param defaultBg  直接使用的图片（可空）
     */
    private static void showTagImage(FeedAd ad, ImageView image, Drawable defaultBg) {
        // Operation-type ads, and any skipTipStyle other than 2, show nothing.
        if (image == null || ad == null || AdTypeUtils.isOperationType(ad) || ad.skipTipStyle != 2) {
            return;
        }
        // A supplied drawable takes priority, and no load is started.
        if (defaultBg != null) {
            image.setImageDrawable(defaultBg);
            return;
        }
        IImageSource source = XmAdSdk.getInstance().getImageSource();
        // Without an image source nothing is shown; otherwise ad.adMark is loaded at 24 × 14 dp,
        // with xm_ad_tag_style_2 passed as the default image.
        if (source != null) {
            IImageSource.Options options = new IImageSource.Options.Builder()
                    .defaultImageSource(ResourceHelper.getDrawableId(XmAdSdk.getInstance().context, "xm_ad_tag_style_2"))
                    .targetHeight(AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 14f))
                    .targetWidth(AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 24f))
                    .build();
            source.displayImage(ad.adMark, image, options, null);
        }
    }

    /**
     * 获取顶部偏移距离（px）。
     * Activity 有效时使用状态栏高度，否则使用 6dp。
     *
     * @param mActivity 当前页
     * @return 顶部偏移像素
     */
    private static int getTopOffset(@Nullable Activity mActivity) {
        if (ActivityUtil.isActivityAlive(mActivity)) {
            // A live activity uses the real status bar height as the offset.
            int statusHeight = DeviceUtils.getStatusBarHeight(mActivity);
            // 该机型额外减去 9dp
            if ("ANA-AN00".equalsIgnoreCase(Build.MODEL)) {
                statusHeight -= AdCommonUtils.dpToPx(mActivity, 9f);
            }
            return statusHeight;
        }
        return AdCommonUtils.dpToPx(mActivity, 6f);
    }

    /**
     * 将视图按顶部偏移对齐到顶部。
     *
     * @param mActivity 当前页 Activity
     * @param targetView 需要调整的视图
     */
    public static void applyStatusBarOffset(Activity mActivity, View targetView) {
        // This calls ViewLayoutUtils.alignToTop, not this class's private alignToTop.
        ViewLayoutUtils.alignToTop(targetView, getTopOffset(mActivity));
    }

    /**
     * 以动画方式将 TextView 背景色从半透明黑渐变到目标颜色。
     *
     * @param target 目标 TextView
     * @param color  目标颜色 Hex（为空时使用默认色，可不带 "#"）
     * @param useFullAlpha 为 true 时延迟 260ms 开始动画
     */
    public static void animateTextColor(TextView target, String color, boolean useFullAlpha) {
        if (target == null) {
            return;
        }
        // An empty color falls back to the built-in default, and a missing leading # is added, so
        // "FF7C05" becomes "#FF7C05".
        String src = TextUtils.isEmpty(color) ? "#BFFF7C05" : color;
        if (!src.startsWith("#")) {
            src = "#" + src;
        }

        int startColor = Color.parseColor("#7f000000");
        // The start color is applied at once, so the background shows during the optional 260 ms
        // delay.
        setRoundedBackground(target, startColor, false);
        // Color.parseColor throws on a malformed string and nothing here catches it, so callers
        // must pass a valid hex color.
        int endColor = Color.parseColor(src);
        // 不带透明度的颜色在动画中使用固定透明度
        boolean useAlpha = src.length() == 7;

        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.setDuration(700);
        if (useFullAlpha) {
            animator.setStartDelay(260);
        }
        animator.start();
        boolean finalUseAlpha = useAlpha;
        // Each animation frame replaces the background with a new ShapeDrawable in the
        // interpolated color.
        animator.addUpdateListener(animation ->
                setRoundedBackground(target, (Integer) animation.getAnimatedValue(), finalUseAlpha)
        );
    }

    /**
     * 给 TextView 设置新的纯色 ShapeDrawable 背景。
     */
    static void setRoundedBackground(TextView tv, int color, boolean setAlpha) {
        if (tv == null) {
            return;
        }
        // With all radii null, the shape draws square corners, so the background is a plain filled
        // rectangle.
        RoundRectShape rectShape = new RoundRectShape(null, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
        shapeDrawable.getPaint().setColor(color);
        if (setAlpha) {
            // The fixed alpha of 191 replaces any alpha carried in the color.
            shapeDrawable.getPaint().setAlpha((int) (0.75f * 255));
        }
        tv.setBackgroundDrawable(shapeDrawable);
    }

    /**
     * 判断广告是否为需要特殊布局的展示样式。
     *
     * @param mAd 广告
     * @return true 使用特殊布局；false 使用常规布局
     */
    public static boolean isSpecialLayoutAd(FeedAd mAd) {
        // The static-half style qualifies only with nonFullScreenStyleAdaptType 1 and no
        // AdErrorChecker flag, while the other listed styles qualify as they are; unlike
        // isSpecialAdType, styles 6 and 10 are not in this set.
        return mAd != null
                && (mAd.showStyle == IShowStyle.IMG_SHOW_TYPE_IMG_FULL
                || mAd.showStyle == IShowStyle.IMG_SHOW_TYPE_WEB_AD
                || mAd.showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG
                || mAd.showStyle == IShowStyle.IMG_SHOW_TYPE_UNITED_SCREEN
                || mAd.showStyle == 9
                || mAd.showStyle == 5
                || (mAd.showStyle == IShowStyle.IMG_SHOW_TYPE_STATIC_HALF
                && mAd.nonFullScreenStyleAdaptType == 1
                && !AdErrorChecker.hasAdType(mAd)));
    }

    /**
     * 广告滑动区域监听回调。
     * 透出滑动/手势事件，由调用侧决定实际导航行为。
     */
    public interface FlipListener {
        /**
         * 当用户满足滑动触发条件时调用。
         */
        void onFlip();

        /**
         * 滑动距离回调。
         *
         * @param distance 本次手势的最大滑动距离
         */
        void onFlipDistance(int distance);

        /**
         * 普通点击回调。
         *
         * @param event 点击事件
         */
        void onTap(MotionEvent event);
    }

    /**
     * 设置跳过按钮周围的触摸拦截视图。
     *
     * @param mAd        广告
     * @param mContainer 当前容器
     * @param mImgTag    拦截视图
     * @param mCountDown 不使用拦截视图时调整边距的视图
     */
    private static void setupInterceptView(FeedAd mAd, ViewGroup mContainer,
                                         CanInterceptView mImgTag, View mCountDown) {
        // With around-skip touch type 1 and an intercept view present, clickableAreaType 1 widens
        // the intercept view itself through negative margins, and any other type uses
        // HitRectIntercept against the container; either way the view then absorbs clicks and is
        // made visible.
        if (mAd != null && mAd.aroundSkipTouchType == 1 && mImgTag != null) {
            if (mAd.clickableAreaType == 1) {
                setSkipViewMargin(mImgTag, mAd);
            } else {
                mImgTag.setIntercept(new HitRectIntercept(mAd, mContainer));
            }
            mImgTag.setOnClickListener(new NoOpClickListener());
            mImgTag.setVisibility(View.VISIBLE);
        } else {
            // Without the intercept view, the negative margins go on the countdown view instead.
            setSkipViewMargin(mCountDown, mAd);
        }
    }

    /**
     * 满足配置时，为拦截视图设置按目标视图屏幕边界判断的拦截器。
     *
     * @param mAd       广告
     * @param mView     用于判断边界的视图
     * @param redView   拦截视图
     */
    public static void setupBoundsIntercept(FeedAd mAd, View mView, CanInterceptView redView) {
        if (mAd == null || mAd.aroundSkipTouchType != 1 || redView == null) {
            return;
        }
        // Only clickableAreaType 1 installs an interceptor; other types leave redView unchanged.
        if (mAd.clickableAreaType == 1) {
            redView.setIntercept(new CanInterceptView.TouchInterceptor() {
                // Reused buffer for getLocationOnScreen, so each touch does not allocate a new
                // array.
                final int[] loc = new int[2];

                @Override
                public boolean shouldIntercept(MotionEvent event) {
                    // Raw screen coordinates are compared, so it does not matter that redView and
                    // mView may sit in different parents.
                    mView.getLocationOnScreen(loc);
                    int left = loc[0];
                    int top = loc[1];
                    // Measured size is used, so a view that has not been measured has zero size
                    // and intercepts nothing.
                    int right = left + mView.getMeasuredWidth();
                    int bottom = top + mView.getMeasuredHeight();
                    // The comparisons are strict, so the edges are excluded: with mView at left
                    // 100 and width 50, raw X of 100 or 150 is not intercepted, but 120 is.
                    return event.getRawX() > left && event.getRawX() < right
                            && event.getRawY() > top && event.getRawY() < bottom;
                }
            });
        }
    }

    /**
     * 设置跳过按钮外边距。
     * 使用负的 dp 值向四周扩展。
     *
     * @param mImgTag  目标视图
     * @param mAd       广告
     */
    public static void setSkipViewMargin(View mImgTag, FeedAd mAd) {
        if (mAd == null || mAd.aroundSkipSize == null) {
            return;
        }
        int top = mAd.aroundSkipSize.vertical;
        int left = mAd.aroundSkipSize.horizontal;
        // Negative configured sizes are clamped to 0, so the margins below are never positive and
        // never shrink the view inward.
        if (top < 0) {
            top = 0;
        }
        if (left < 0) {
            left = 0;
        }
        Logger2.writeToFile("SplashAdFragment : skipView 设置的padding值 top=" + top + "   left=" + left);
        ViewGroup.LayoutParams params = mImgTag.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            // Negative margins let the view reach past its laid-out bounds: a vertical size of 10
            // dp sets both topMargin and bottomMargin to minus 10 dp in pixels, and the horizontal
            // size does the same for left and right.
            marginParams.topMargin = -AdCommonUtils.dpToPx(mImgTag.getContext(), top);
            marginParams.bottomMargin = -AdCommonUtils.dpToPx(mImgTag.getContext(), top);
            marginParams.leftMargin = -AdCommonUtils.dpToPx(mImgTag.getContext(), left);
            marginParams.rightMargin = -AdCommonUtils.dpToPx(mImgTag.getContext(), left);
            mImgTag.setLayoutParams(params);
        }
    }

    /**
     * 给跳过视图添加额外内边距。
     * 在原有 padding 基础上叠加 skipSize.horizontal/vertical（dp）。
     *
     * @param mAd 广告
     * @param mImgTag 跳过视图
     */
    private static void applySkipPadding(FeedAd mAd, View mImgTag) {
        if (mAd == null || mAd.skipSize == null) {
            return;
        }
        // Padding is added to the current values, so each call enlarges it again; for example, a
        // horizontal size of 5 dp adds 5 dp in pixels to both left and right padding.
        mImgTag.setPadding(
                mImgTag.getPaddingLeft() + AdCommonUtils.dpToPx(mImgTag.getContext(), mAd.skipSize.horizontal),
                mImgTag.getPaddingTop() + AdCommonUtils.dpToPx(mImgTag.getContext(), mAd.skipSize.vertical),
                mImgTag.getPaddingRight() + AdCommonUtils.dpToPx(mImgTag.getContext(), mAd.skipSize.horizontal),
                mImgTag.getPaddingBottom() + AdCommonUtils.dpToPx(mImgTag.getContext(), mAd.skipSize.vertical)
        );
    }

    /**
     * 绑定引导文案视图，并在 300ms 后播放上移入场动画。
     * - clickableAreaType 为 2 时整个容器响应点击
     * - jumpModeType 为 3 时设置高亮背景色
     *
     * @param mRootView  容器视图
     * @param mCountDown 文案视图
     * @param mAd   广告
     * @param mClickListener 容器点击监听
     * @param desc      显示文案（为空时用 mAd.floatingLayerGuideCopy）
     */
    public static void bindCountdownView(ViewGroup mRootView,
                                    TextView mCountDown,
                                    FeedAd mAd,
                                    View.OnClickListener mClickListener,
                                    String desc) {
        if (mAd == null) {
            return;
        }

        // Clickable area type 2 makes the whole root respond to clicks; other types leave the
        // root's click listener as it was.
        if (mAd.clickableAreaType == 2) {
            mRootView.setOnClickListener(mClickListener);
        }

        TextView mCountDowTv = mCountDown;
        if (mCountDowTv == null) {
            return;
        }
        // The text is set now and set again inside the delayed task, so the view shows text before
        // the entrance animation starts.
        if (TextUtils.isEmpty(desc)) {
            mCountDowTv.setText(mAd.floatingLayerGuideCopy);
        } else {
            mCountDowTv.setText(desc);
        }
        // 300ms 后应用背景色、再次设置文案并播放入场动画
        TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                // A jumpLightColor that fails to parse is logged, and the text and animation still
                // run.
                if (mAd.jumpModeType == IJumpMode.MODE_COLOR_CHANGE) {
                    try {
                        setRoundedBackground(mCountDowTv, Color.parseColor(mAd.jumpLightColor), true);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                if (mCountDowTv == null) {
                    return;
                }
                if (TextUtils.isEmpty(desc)) {
                    mCountDowTv.setText(mAd.floatingLayerGuideCopy);
                } else {
                    mCountDowTv.setText(desc);
                }
                // The view starts 60 dp below its resting place and slides up to 0 over 240 ms.
                int deltaY = AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, 60);
                mCountDowTv.setTranslationY(deltaY);
                mCountDowTv.setVisibility(View.VISIBLE);
                ObjectAnimator anim = ObjectAnimator.ofFloat(mCountDowTv, "translationY", deltaY, 0);
                anim.setDuration(240);
                anim.start();
                mCountDowTv.setVisibility(View.VISIBLE);
            }
        }, 300);

    }

    /**
     * 按展示样式和状态判断是否属于滑动类样式。
     *
     * @param showStyle  展示样式
     * @param state      状态
     * @return true 属于；false 不属于
     */
    private static boolean isFlipType(int showStyle, int state) {
        // Styles 5, 6, 29 and 35 always count; for any other style, states 9 and 2 count unless
        // the style is 38. Example: style 38 with state 2 gives false, while style 12 with state 9
        // gives true.
        return showStyle == 5
                || showStyle == 6
                || showStyle == 29
                || showStyle == 35
                || ((state == 9 || state == 2) && showStyle != 38);
    }
}
