/*
 * A horizontal LinearLayout that inflates a call-to-action button and keeps it in step with a
 * bound ad. The button holds an icon, a shimmer label, a download progress bar and a right icon.
 * bindAd stores the FeedAd and INativeAd, forces MODE_AD_ACTION and button style 2, and calls
 * refreshButton. refreshButton resolves the label, loads the icon, sizes and colours the button,
 * then starts the animation chain through applyActionStyle. updateAdStatus is called with fresh
 * download state and either shows progress or rebuilds through refreshButton. All timing runs on
 * one main-looper Handler, and startTime tags each icon load so callbacks from an earlier binding
 * are dropped.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IAdModel;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerHelper;
import com.ximalaya.ting.android.adsdk.view.shimmer.ShimmerTextView;
import com.ximalaya.ting.android.adsdk.view.span.ShimmerSpan;
import com.ximalaya.ting.android.adsdk.view.span.SpanAnimator;

import java.util.Map;

/**
 * 广告行动按钮视图
 * <p>
 * 支持：
 * 1. 气泡样式
 * 2. 文案+动画切换
 * 3. 下载进度展示
 */
public class AdActionBtnViewForSDK extends LinearLayout {

    /**
     * actionMode takes one of these values and selects the text size and background in
     * refreshButton. MODE_BUBBLE adds the delayed fade-in, and MODE_COMMENT adds a 1000 ms start
     * delay to icon animations. bindAd always switches to MODE_AD_ACTION.
     */
    public static final int MODE_DEFAULT        = 0;
    public static final int MODE_BUBBLE         = 1;
    public static final int MODE_COMMENT        = 2;
    public static final int MODE_COMPACT        = 3;
    public static final int MODE_AD_ACTION      = 4;
    /**
     * Base length of one icon-animation pass; the rotation uses this plus 50, that is 250 ms.
     */
    public static final int ANIMATION_DURATION_MS = 200;   // 动画基础时长

    /**
     * Its layout params are cast to RelativeLayout.LayoutParams in resetLayout, so the inflated
     * layout must place it inside a RelativeLayout or the cast throws ClassCastException.
     */
    private LinearLayout actionLayout;
    private ImageView iconView;
    /**
     * startShimmer replaces this view's text with a spannable that carries per-character
     * ShimmerSpans.
     */
    private ShimmerTextView actionText;
    private ProgressBar progressBar;

    /**
     * Shown by refreshButton only when showRightIcon is true, and hidden by updateAdStatus
     * whenever download progress is displayed.
     */
    private ImageView rightIconView;

    // LayoutParams，按需复用
    RelativeLayout.LayoutParams actionLayoutParams;
    /**
     * Both params fields are reread from their views in resetLayout before each use, so they hold
     * no state between calls.
     */
    LinearLayout.LayoutParams textLayoutParams;

    /**
     * bindAd compares this by reference to skip a repeat bind; while it is null refreshButton does
     * nothing.
     */
    IAdModel adModel;
    /**
     * updateAdStatus ignores any INativeAd that is not this same reference.
     */
    private INativeAd nativeAd;
    /**
     * Set to the bind time in bindAd and captured by loadIconImage. A callback whose captured
     * value no longer matches belongs to an older binding.
     */
    private long startTime;

    // 为true时闪光动画结束后不再播放icon动画
    boolean paused;

    /**
     * Set true by bindAd; for style 2 it selects the "init_in" background with white text instead
     * of the "init_out" one with dark text.
     */
    private boolean animationInit;

    // 动画相关变量
    private ObjectAnimator alphaAnimator;
    private ShimmerHelper shimmerHelper;
    /**
     * Horizontal pixel position where onDraw paints lineBitmap. It ranges from 0 up to the width
     * minus 20dp.
     */
    float shimmerOffset;
    private SpanAnimator textAnimator; // 文字Span动画
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator translateXAnimator;
    private ObjectAnimator translateYAnimator;
    /**
     * Drives the line sweep drawn in onDraw, separately from the per-character textAnimator.
     */
    private ValueAnimator shimmerAnimator;

    /**
     * Decoded once in initViews and swept across the button while shimmerActive is true.
     */
    private Bitmap lineBitmap;
    private Paint bitmapPaint;
    /**
     * Sized to the full view in onSizeChanged; together with clipRadius (50dp) and clipPath it
     * keeps the sweep inside the rounded button shape.
     */
    private RectF clipRect = new RectF();
    private int clipRadius;
    private Path clipPath;
    private int viewWidth;
    private int viewHeight;


    /**
     * Reset to true by bindAd; when false, loadIconImage leaves the icon hidden and loads nothing.
     */
    private boolean iconEnabled = true;  // icon是否显示开关
    private boolean showRightIcon = false;
    /**
     * True only between the first update of shimmerAnimator and its end; onDraw paints the sweep
     * only while it is set.
     */
    boolean shimmerActive = false;

    int actionMode = MODE_DEFAULT;

    // 处理器
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each constructor calls initViews after super, so the child views exist before any setter
     * runs.
     */
    public AdActionBtnViewForSDK(Context context) {
        super(context);
        this.initViews();
    }

    public AdActionBtnViewForSDK(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public AdActionBtnViewForSDK(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    /**
     * Sets 12sp text with 6dp vertical text padding and 9dp horizontal padding on the outer view.
     */
    private void applyStandardStyle() {
        if (actionText != null) {
            actionText.setTextSize(12f);
            actionText.setPadding(0, AdCommonUtils.dpToPx(getContext(), 6f), 0, AdCommonUtils.dpToPx(getContext(), 6f));
        }
        setPadding(AdCommonUtils.dpToPx(getContext(), 9f), 0, AdCommonUtils.dpToPx(getContext(), 9f), 0);
    }

    /**
     * Sets 11sp text with 5dp vertical text padding and 7dp horizontal padding on the outer view.
     */
    private void applySmallStyle() {
        if (actionText != null) {
            actionText.setTextSize(11f);
            actionText.setPadding(0, AdCommonUtils.dpToPx(getContext(), 5f), 0, AdCommonUtils.dpToPx(getContext(), 5f));
        }
        setPadding(AdCommonUtils.dpToPx(getContext(), 7f), 0, AdCommonUtils.dpToPx(getContext(), 7f), 0);
    }

    /**
     * Used for MODE_AD_ACTION. Unlike the other styles, it pads the inner actionLayout rather than
     * this view, and it caps the label at 52dp wide.
     */
    private void applyTinyStyle() {
        if (actionText != null) {
            actionText.setTextSize(10f);
            actionText.setPadding(0, AdCommonUtils.dpToPx(getContext(), 4f), 0, AdCommonUtils.dpToPx(getContext(), 4f));
            // 限制文字最大宽度
            actionText.setMaxWidth(AdCommonUtils.dpToPx(getContext(), 52f));
        }
        // This 7dp padding replaces the 10dp that bindAd set, because refreshButton runs after
        // bindAd's padding step.
        actionLayout.setPadding(AdCommonUtils.dpToPx(getContext(), 7f), 0, AdCommonUtils.dpToPx(getContext(), 7f), 0);
    }

    /**
     * 显示进度条，并移除背景
     */
    private void showProgress() {
        // Clearing the background leaves the progress bar as the visible backdrop; a background
        // returns only when refreshButton sets one again.
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
        if (iconView != null) {
            iconView.setVisibility(GONE);
        }
        setBackground(null);
    }

    /**
     * 重置按钮状态
     */
    private void resetLayout() {
        // 重置 progressBar 状态
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
        if (actionLayout != null) {
            actionLayoutParams = (RelativeLayout.LayoutParams) actionLayout.getLayoutParams();
            // Clearing the left and right alignment rules lets the inner layout size to its
            // content again.
            actionLayoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
            actionLayoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
            actionLayout.setLayoutParams(actionLayoutParams);
        }

        if (actionText != null) {

            // The label goes back to wrap-content and vertical centring, in white.
            textLayoutParams = (LinearLayout.LayoutParams) actionText.getLayoutParams();
            textLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            textLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            textLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            actionText.setLayoutParams(textLayoutParams);
            actionText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Nullable
    public CharSequence getText() {
        return actionText != null ? actionText.getText() : null;
    }

    /**
     * Android calls onDraw before drawing the children, so the sweep lands over the background and
     * under the icon and label. Background resources set on this view are what let the ViewGroup
     * draw here.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shimmerActive) {
            // save and restore keep the rounded clip from affecting any later drawing on the
            // canvas.
            canvas.save();
            if (bitmapPaint != null) {
                clipPath.reset();
                // The path is rebuilt each frame from clipRect, so a size change is picked up
                // without extra work.
                clipPath.addRoundRect(clipRect, clipRadius, clipRadius, Path.Direction.CW);
                canvas.clipPath(clipPath);
                canvas.drawBitmap(lineBitmap, shimmerOffset, 0, bitmapPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Keeps clipRect equal to the view bounds, for example 0,0,300,90 for a 300 by 90 pixel
     * button.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        clipRect.set(0, 0, w, h);
    }

    /**
     * Takes effect only on the next refreshButton.
     */
    public void setShowRightIcon(boolean showRightIcon) {
        this.showRightIcon = showRightIcon;
    }

    public void setText(CharSequence text) {
        if (actionText != null) {
            actionText.setText(text);
        }
    }

    /**
     * Fires 800 ms later; fadeInRunnable then waits 500 ms more, so the icon animation begins
     * about 1300 ms after refreshButton in bubble mode.
     */
    private void scheduleFadeIn() {
        handler.postDelayed(fadeInRunnable, 500 + 300);  // 延迟800ms执行淡入动画
    }

    /**
     * Returns the bubble button from its 0.7 alpha to fully opaque, then queues the icon
     * animation.
     */
    private Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
            setAlpha(1f);
            // 播放icon动画，延迟500ms
            handler.postDelayed(iconAnimationRunnable, 500);
        }
    };

    /**
     * Always passes MODE_BUBBLE, so the comment-mode start delay never applies here; adModel is
     * read when the runnable runs.
     */
    private Runnable iconAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // 根据iconAnimation类型播放相应动画
            playIconAnimation(adModel, MODE_BUBBLE);
        }
    };

    /**
     * 播放广告icon动画
     */
    private void playIconAnimation(@NonNull IAdModel ad, int mode) {
        // 播放广告icon动画
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            // 根据iconAnimation类型播放相应动画
            switch (ad.getIconAnimation()) {
                // Moves the icon 3dp up and back. Three REVERSE repeats give four 200 ms passes
                // (up, down, up, down), 800 ms in total, ending at rest. The animator is built
                // once and reused on later calls.
                case 1: // 上下跳动
                    if (translateYAnimator == null) {
                        translateYAnimator = ObjectAnimator.ofFloat(iconView, "translationY", 0f, -AdCommonUtils.dpToPx(getContext(), 3));
                        translateYAnimator.setRepeatCount(3);
                        translateYAnimator.setDuration(ANIMATION_DURATION_MS);
                        translateYAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    }
                    if (mode == MODE_COMMENT) {
                        translateYAnimator.setStartDelay(1000);
                    }
                    translateYAnimator.start();
                    break;

                // Moves the icon 2dp right and back in four 200 ms passes, ending where it
                // started.
                case 2: // 左右摇晃
                    if (translateXAnimator == null) {
                        translateXAnimator = ObjectAnimator.ofFloat(iconView, "translationX", 0f, AdCommonUtils.dpToPx(getContext(), 2));
                        translateXAnimator.setRepeatCount(3);
                        translateXAnimator.setDuration(ANIMATION_DURATION_MS);
                        translateXAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    }
                    if (mode == MODE_COMMENT) {
                        translateXAnimator.setStartDelay(1000);
                    }
                    translateXAnimator.start();
                    break;

                // Keyframes 0, -10, 0, 10, 0 degrees over 250 ms. Two RESTART repeats give three
                // wobbles, 750 ms in all. An iconAnimation value outside 1 to 3, or a hidden icon,
                // plays nothing.
                case 3: // 旋转
                    if (rotateAnimator == null) {
                        rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, -10f, 0f, 10f, 0f);
                        rotateAnimator.setRepeatCount(2);
                        rotateAnimator.setDuration(ANIMATION_DURATION_MS + 50);
                        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                    }
                    if (mode == MODE_COMMENT) {
                        rotateAnimator.setStartDelay(1000);
                    }
                    rotateAnimator.start();
                    break;
            }

        }
    }

    /**
     * Chooses the button label. App ads get a fixed label per download status, a non-app ad keeps
     * defaultText, and an empty result falls back to "查看详情". For example, status 4 with progress
     * 37 gives "37%", and progress -1 gives "下载中".
     */
    private static String resolveButtonText(INativeAd ad, String defaultText) {
        String result = defaultText;
        if (ad != null && ad.isAppAd()) {
            String statusCustomText = null;
            switch (ad.getAPPStatus()) {
                // For statuses 1 and 8, the download label replaces the default only when the
                // default is empty; a non-empty button text is kept.
                case 1:
                case 8:
                    if (TextUtils.isEmpty(result)) {
                        statusCustomText = "立即下载";
                    }
                    break;
                case 2:
                    statusCustomText = "立即启动";
                    break;
                case 3:
                    statusCustomText = "点击更新";
                    break;
                case 4:
                    statusCustomText = ad.getProgress() >= 0 ? (ad.getProgress() + "%") : "下载中";
                    break;
                case 5:
                    statusCustomText = "立即安装";
                    break;
                case 6:
                case 7:
                    statusCustomText = "继续下载";
                    break;
                default:
                    statusCustomText = null;
                    break;
            }
            // An unknown status leaves statusCustomText null, so the default text stays.
            if (!TextUtils.isEmpty(statusCustomText)) {
                result = statusCustomText;
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = "查看详情";
        }
        return result;
    }

    public void setText(@StringRes int text) {
        if (actionText != null) {
            actionText.setText(text);
        }
    }

    /**
     * Sets up drawing objects, then inflates the layout into this view. Child views are looked up
     * by resource name through ResourceHelper.
     */
    private void initViews() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        lineBitmap = BitmapFactory.decodeResource(getResources(), ResourceHelper.getDrawableId(getContext(), "xm_ad_host_ad_action_line"));
        clipRadius = AdCommonUtils.dpToPx(getContext(), 50);
        clipPath = new Path();
        // Turning off child clipping lets the icon's translation and rotation draw past the inner
        // layout's bounds.
        this.setClipChildren(false);
        this.setClipToPadding(false);
        this.setOrientation(HORIZONTAL);
        View rootView = inflate(getContext(), ResourceHelper.getLayoutId(getContext(), "xm_ad_host_ad_action_btn_layout"), this);
        actionLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getId(getContext(), "xm_ad_host_action_view_layout"));
        iconView = (ImageView) rootView.findViewById(ResourceHelper.getId(getContext(), "xm_ad_host_bubble_ad_action_img"));
        actionText = (ShimmerTextView) rootView.findViewById(ResourceHelper.getId(getContext(), "xm_ad_host_bubble_ad_action_btn"));
        progressBar = (ProgressBar) rootView.findViewById(ResourceHelper.getId(getContext(), "xm_ad_host_action_download_progressbar"));

        rightIconView = (ImageView) rootView.findViewById(ResourceHelper.getId(getContext(), "xm_ad_host_bubble_ad_action_right"));
    }

    /**
     * Rebuilds the whole button from adModel, nativeAd, customText and actionMode. It resets the
     * layout, sets the label and icon, applies size and background, then starts the animation for
     * the ad's style.
     */
    private void refreshButton() {
        if (adModel == null) {
            return;
        }
        resetLayout();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            // The bar is filled to 100 while hidden, so a later showProgress starts from a full
            // bar until updateAdStatus sets the real value.
            progressBar.setProgress(100);
        }

        if (showRightIcon) {
            rightIconView.setVisibility(VISIBLE);
        } else {
            rightIconView.setVisibility(GONE);
        }
        // 判断广告是否可点击
        boolean canBeClick = adModel.getClickType() != 0;

        if (canBeClick) {

            // 解析按钮文字
            String customText;
            // customText wins when non-empty. updateAdStatus sets it when need_show_progress is
            // false; otherwise the label comes from resolveButtonText.
            if (!TextUtils.isEmpty(this.customText)) {
                customText = this.customText;
            } else {
                INativeAd tmpAd = nativeAd;
                customText = resolveButtonText(tmpAd, tmpAd != null ? tmpAd.getButtonText() : null);
            }

            setText(customText);

            // 加载icon
            loadIconImage(adModel, startTime);
        } else {
            // 不可点击则隐藏
            this.setVisibility(GONE);
        }

        // MODE_AD_ACTION always gets the tiny style. On screens at least 736dp wide, only
        // MODE_COMPACT is restyled, to standard. On narrower screens, MODE_COMPACT gets the small
        // style and every other mode the standard one.
        if (actionMode == MODE_AD_ACTION) {
            applyTinyStyle();
        } else if (DeviceUtils.getScreenWidth(getContext()) >= AdCommonUtils.dpToPx(getContext(), 736)) {
            if (actionMode == MODE_COMPACT) {
                applyStandardStyle();
            }
        } else {
            if (actionMode == MODE_COMPACT) {
                applySmallStyle();
            } else {
                applyStandardStyle();
            }
        }
        // 气泡/评论/信息流等样式背景
        if (actionMode == MODE_BUBBLE) {
            setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_host_bubble_ad_action_bg"));
            // Bubble mode starts at 0.7 alpha, fades in later and skips applyActionStyle.
            setAlpha(0.7f);
            scheduleFadeIn();
        } else {
            // Every mode other than bubble ends in applyActionStyle, so each refresh, including
            // each one from updateAdStatus, restarts the button animation.
            setAlpha(1f);
            if (actionMode == MODE_AD_ACTION && nativeAd != null) {
                // bindAd writes actionButtonStyle = 2 on the FeedAd, so bound ads normally take
                // this branch until the fade animation swaps in the feed background.
                if (adModel.getActionButtonStyle() == 2) {
                    if (animationInit) {
                        setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_action_btn_for_animation_init_in"));
                        actionText.setTextColor(Color.parseColor("#FFFFFFFF"));
                    } else {
                        setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_action_btn_for_animation_init_out"));
                        actionText.setTextColor(Color.parseColor("#FF333333"));
                    }
                } else {
                    setBackgroundForFeedAd(nativeAd.isAppAd());
                }
            } else if (actionMode == MODE_COMMENT) {
                setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_host_ad_action_btn_for_comment"));
            } else {
                setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_host_ad_action_btn_bg"));
            }

            // 按钮动画
            applyActionStyle(adModel, actionMode);

        }

    }

    /**
     * Shares rotateAnimator with case 3 of playIconAnimation; whichever runs first builds it.
     */
    private void startRotateAnimation(int mode) {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, -10f, 0f, 10f, 0f);
            rotateAnimator.setRepeatCount(2);
            rotateAnimator.setDuration(ANIMATION_DURATION_MS + 50);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        }
        if (mode == MODE_COMMENT) {
            rotateAnimator.setStartDelay(1000);
        }
        rotateAnimator.start();
    }

    /**
     * Entry point for a new ad. Binding the same FeedAd again does nothing. Passing null for both
     * objects while nothing is bound returns at once, because the references already match.
     */
    public final void bindAd(FeedAd feedAd, @Nullable INativeAd iNativeAd) {
        // 重复绑定不刷新
        if (adModel == feedAd) {
            return;
        }
        // 重置状态
        if (feedAd != null) {
            // Forces the fade-then-icon animation style for every bound FeedAd.
            feedAd.actionButtonStyle = 2;
        }
        animationInit = true;

        // Clearing customText lets the new ad's label come from its own status rather than the
        // previous ad's.
        customText = "";
        // 赋值
        adModel = feedAd;
        nativeAd = iNativeAd;
        paused = false;
        // iconView宽高约束
        actionLayout.setPadding(AdCommonUtils.dpToPx(getContext(), 10), 0, AdCommonUtils.dpToPx(getContext(), 10), 0);
        ViewGroup.LayoutParams iconLayoutParams = iconView.getLayoutParams();
        iconLayoutParams.width = AdCommonUtils.dpToPx(getContext(), 14);
        iconLayoutParams.height = AdCommonUtils.dpToPx(getContext(), 14);
        if (iconLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) iconLayoutParams).rightMargin = AdCommonUtils.dpToPx(getContext(), 4);
        }
        iconView.setLayoutParams(iconLayoutParams);

        actionMode = MODE_AD_ACTION;
        // A new timestamp makes icon callbacks from earlier bindings fail their check in
        // loadIconImage.
        startTime = System.currentTimeMillis();
        // With either object null, the new state is stored but the button is not refreshed, so it
        // keeps showing whatever was there before.
        if (feedAd == null || iNativeAd == null) {
            return;
        }
        // 展现
        // A view hidden for an earlier non-clickable ad is shown again; refreshButton hides it.
        this.setVisibility(VISIBLE);
        // Restores the icon switch and white label before refreshButton builds the rest.
        iconEnabled = true;
        actionText.setTextColor(Color.parseColor("#ffffff"));
        refreshButton();
    }

    /**
     * Label override read by refreshButton. bindAd and updateAdStatus clear it, and updateAdStatus
     * may set it again.
     */
    String customText = "";

    /**
     * 加载icon图片
     */
    private void loadIconImage(@NonNull IAdModel ad, long requestTime) {
        // The icon stays hidden until a bitmap arrives, so a failed or empty load never leaves a
        // stale icon showing.
        if (iconView == null) {
            return;
        }
        // 默认不可见
        iconView.setVisibility(GONE);
        if (!iconEnabled) {
            return;
        }
        String iconUrl = ad.getButtonIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            // Without an image source from the SDK singleton, the icon stays hidden.
            IImageSource source = XmAdSdk.getInstance().getImageSource();
            if (null != source) {
                source.displayImage(iconUrl, iconView, null, new IImageSource.ISourceDisplayCallBack() {
                    @Override
                    public void onResponse(String url, Drawable drawable) {
                        // Only BitmapDrawable results can be checked for a bitmap; any other
                        // drawable leaves the icon hidden.
                        if (!(drawable instanceof BitmapDrawable)) {
                            return;
                        }
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        // 当前请求的图片为空时保持不可见
                        if (bitmap == null || requestTime != startTime) {
                            return;
                        }
                        // 其他图片显示出来
                        iconView.setVisibility(VISIBLE);

                    }
                });
            }

        }
    }

    /**
     * 开始translationX动画
     *
     * @param mode 请求模式
     */
    private void startTranslateXAnimation(int mode) {
        // Same animation as case 2 of playIconAnimation, sharing the same translateXAnimator.
        if (translateXAnimator == null) {
            translateXAnimator = ObjectAnimator.ofFloat(iconView, "translationX", 0f, AdCommonUtils.dpToPx(getContext(), 2));
            translateXAnimator.setRepeatCount(3);
            translateXAnimator.setDuration(ANIMATION_DURATION_MS);
            translateXAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        if (mode == MODE_COMMENT) {
            translateXAnimator.setStartDelay(1000);
        }
        translateXAnimator.start();
    }

    /**
     * 根据广告动作类型设置动画效果
     *
     * @param ad   广告数据
     * @param mode 请求模式
     */
    private void applyActionStyle(@NonNull IAdModel ad, final int mode) {
        // Styles 1 and 3 put the button in the selected state, which state-list backgrounds can
        // use.
        if (ad.getActionButtonStyle() == 1 || ad.getActionButtonStyle() == 3) {
            setSelected(true);
        } else {
            setSelected(false);
        }
        if (ad.getActionButtonStyle() == 2) {
            // 按钮动画样式 - 首先淡入按钮，然后播放icon动画
            if (alphaAnimator != null) {
                // Removing the listeners before cancelling keeps the old fade's end callback from
                // starting a second icon animation.
                alphaAnimator.removeAllListeners();
                alphaAnimator.cancel();
            }
            // Fades the whole button from 0 to 1 over 500 ms after a 1 s delay, then plays the
            // icon animation when it ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            animator.setStartDelay(1000); // 延迟1秒开始动画
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 动画结束后播放icon动画
                    playIconAnimation(adModel, mode);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // When the fade starts, the button turns selected and, for MODE_AD_ACTION with
                    // a native ad, swaps to the feed background (the download variant for app ads)
                    // with white text.
                    if (alphaAnimator != null) {
                        setSelected(true);
                        if (mode == MODE_AD_ACTION && nativeAd != null) {
                            setBackgroundForFeedAd(nativeAd.isAppAd());
                        }
                    }
                }
            });
            animator.start();
            alphaAnimator = animator;
        } else if (ad.getActionButtonStyle() == 3) {
            // 文案样式 - 启动文字闪光动画
            if (textAnimator != null) {
                // Clearing the old span animation and any pending shimmer post means repeated
                // refreshes leave only one shimmer queued, 1 s out.
                textAnimator.cancel();
            }
            handler.removeCallbacks(shimmerTextRunnable);
            handler.postDelayed(shimmerTextRunnable, 1000);

        } else {
            // 默认样式 - 播放icon动画
            playIconAnimation(adModel, mode);
        }
    }

    /**
     * 开始translationY动画
     *
     * @param mode 请求模式
     */
    private void startTranslateYAnimation(int mode) {
        // Same animation as case 1 of playIconAnimation, sharing the same translateYAnimator.
        if (translateYAnimator == null) {
            translateYAnimator = ObjectAnimator.ofFloat(iconView, "translationY", 0f, -AdCommonUtils.dpToPx(getContext(), 3));
            translateYAnimator.setRepeatCount(3);
            translateYAnimator.setDuration(ANIMATION_DURATION_MS);
            translateYAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        if (mode == MODE_COMMENT) {
            translateYAnimator.setStartDelay(1000);
        }
        translateYAnimator.start();
    }

    private Runnable shimmerTextRunnable = new Runnable() {
        @Override
        public void run() {
            // isShown checks this view and all its ancestors; if any is hidden the shimmer is
            // skipped, and nothing reposts it.
            if (isShown()) {
                startShimmer();
            }
        }
    };

    /**
     * Wraps the current label in per-character shimmer spans (mode 1, 800 ms). It then schedules
     * the line sweep, which begins 2900 ms later, lasts 500 ms, and plays the icon animation when
     * it ends.
     */
    private void startShimmer() {
        CharSequence charSequence = getText();
        if (charSequence == null) {
            return;
        }
        SpanAnimator.Builder builder = new SpanAnimator.Builder(actionText);
        // The span range covers the whole label, from 0 to its length.
        int length = charSequence.toString().length();
        CharSequence currentText = builder.textView.getText();
        if (currentText == null) {
            throw new NullPointerException("The textView text must not be null");
        }
        if (length < 0) {
            throw new IllegalArgumentException("The start position must be smaller than the end position");
        }
        if (length > currentText.length()) {
            throw new IndexOutOfBoundsException("The end position must be smaller than the text length");
        }
        builder.text = currentText;
        builder.perChar = true;
        builder.start = 0;
        builder.end = length;
        builder.perChar = true;
        builder.mode = 1;
        builder.duration = 800;
        SpannableStringBuilder spannable = new SpannableStringBuilder(builder.text);
        ShimmerSpan[] spans;
        if (builder.perChar) {
            spans = builder.createSpans(spannable);
        } else {
            spans = new ShimmerSpan[]{new ShimmerSpan(builder.textView, builder.duration, 0, 0, builder.delay, builder.mode)};
            spannable.setSpan(spans[0], builder.start, builder.end, 33);
        }
        // Setting the spannable as the text is what attaches the spans to actionText for
        // SpanAnimator to drive.
        builder.textView.setText(spannable);
        textAnimator = new SpanAnimator(spans, builder.textView);
        // A running sweep is cancelled before its field is replaced, so only one sweep updates
        // shimmerOffset.
        ValueAnimator valueAnimator = shimmerAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        shimmerAnimator = ValueAnimator.ofFloat(0f, 1f);
        shimmerAnimator.setStartDelay(2900);
        shimmerAnimator.setDuration(500);
        shimmerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shimmerActive = true;
                if (animation != null && animation.getAnimatedValue() instanceof Float) {
                    // For example, with a 300 px width and 20dp equal to 60 px, an animated value
                    // of 0.5 places the line at 0.5 × 240 = 120 px.
                    shimmerOffset = ((Float) animation.getAnimatedValue()) * (getWidth() - AdCommonUtils.dpToPx(getContext(), 20));
                }
                // postInvalidate schedules onDraw, which paints the line at the new offset.
                postInvalidate();
            }
        });
        shimmerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag and redrawing removes the line. Android also calls
                // onAnimationEnd after cancel on a started animator, so a cancelled sweep is
                // erased too.
                shimmerActive = false;
                postInvalidate();
                if (!paused) {
                    // 动画结束后播放icon动画
                    playIconAnimation(adModel, actionMode);
                }
            }
        });
        shimmerAnimator.start();
    }

    /**
     * App ads get the download variant of the feed background; both variants use white text.
     */
    private void setBackgroundForFeedAd(boolean isAppAd) {
        if (isAppAd) {
            setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_host_ad_action_btn_for_recommend_feed_download"));
        } else {
            setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_host_ad_action_btn_for_recommend_feed"));
        }
        actionText.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * 根据广告状态更新提示
     */
    public final void updateAdStatus(INativeAd iNativeAd) {
        // customText is cleared before the reference check, so even an ignored call drops a label
        // set earlier.
        customText = "";
        if (iNativeAd != nativeAd || iNativeAd == null) {
            return;
        }
        boolean showProgress;
        // need_show_progress defaults to true when the map or the key is missing or the value is
        // not a Boolean.
        Map<String, Object> otherInfo = iNativeAd.getOtherInfo();
        if (otherInfo != null) {
            Object o = otherInfo.get("need_show_progress");
            if (o instanceof Boolean) {
                showProgress = (boolean) o;
            } else {
                showProgress = true;
            }
        } else {
            showProgress = true;
        }
        if (showProgress) {

            rightIconView.setVisibility(GONE);
            if (iNativeAd.isAppAd()) {
                switch (iNativeAd.getAPPStatus()) {
                    // Status 4 is downloading. The label becomes the percentage, and the icon and
                    // background give way to the progress bar.
                    case 4:
                        progressBar.setVisibility(VISIBLE);
                        setText(resolveButtonText(iNativeAd, iNativeAd.getButtonText()));
                        showProgress();
                        int progress = iNativeAd.getProgress();
                        if (progressBar != null) {
                            progressBar.setVisibility(VISIBLE);
                            progressBar.setProgress(progress);
                        }
                        if (actionText != null) {
                            // Progress above 100 returns to the normal button. Otherwise the text
                            // colour changes at 32: for example, 25 gives #FC5832 and 50 gives
                            // #FFBFAF.
                            if (progress > 100) {
                                progressBar.setVisibility(GONE);
                                refreshButton();
                                actionText.setTextColor(Color.parseColor("#ffffff"));
                            } else {
                                if (progress > 32) {
                                    actionText.setTextColor(Color.parseColor("#FFBFAF"));
                                } else {
                                    actionText.setTextColor(Color.parseColor("#FC5832"));
                                }
                            }
                        }
                        break;
                    // Any other app status rebuilds the button, and resolveButtonText picks that
                    // status's label.
                    default:
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (actionText != null) {
                            actionText.setTextColor(Color.parseColor("#ffffff"));
                        }
                        refreshButton();
                        break;
                }
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (actionText != null) {
                    actionText.setTextColor(Color.parseColor("#ffffff"));
                }
                refreshButton();
            }
        } else {
            // Without progress, customText fixes the label to the ad's own button text, or "查看详情"
            // when empty, so download-status labels are bypassed in refreshButton.
            if (TextUtils.isEmpty(iNativeAd.getButtonText())) {
                customText = "查看详情";
            } else {
                customText = iNativeAd.getButtonText();
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (actionText != null) {
                actionText.setTextColor(Color.parseColor("#ffffff"));
            }
            refreshButton();

        }
    }

    /**
     * Stops the three icon animators and drops a pending bubble icon animation; fades and shimmers
     * are left running.
     */
    private void cancelIconAnimations() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (translateXAnimator != null) {
            translateXAnimator.cancel();
        }
        if (translateYAnimator != null) {
            translateYAnimator.cancel();
        }
        // 清理图标动画回调
        handler.removeCallbacks(iconAnimationRunnable);
    }

    /**
     * 取消所有动画并清理资源
     */
    private void cancelAnimations() {
        // 取消alpha动画
        if (alphaAnimator != null) {
            // Listeners go first so cancelling the fade cannot start an icon animation.
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
            alphaAnimator = null;
        }

        // 停止Shimmer动画
        if (shimmerHelper != null) {
            shimmerHelper.stop();
        }

        // 移除Span动画
        if (textAnimator != null) {
            textAnimator.cancel();
            textAnimator = null;
        }
        if (shimmerAnimator != null) {
            // This cancel runs the sweep's end listener, which clears shimmerActive and may start
            // an icon animation; the icon animators are cancelled after it, so that animation
            // stops too.
            shimmerAnimator.cancel();
            shimmerAnimator = null;
        }

        // 清理所有待执行的动画延迟
        handler.removeCallbacks(fadeInRunnable);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (translateXAnimator != null) {
            translateXAnimator.cancel();
        }
        if (translateYAnimator != null) {
            translateYAnimator.cancel();
        }
        // 清理图标动画回调
        handler.removeCallbacks(iconAnimationRunnable);
    }

    /**
     * On end, plays the icon animation for whatever ad and mode the view holds at that moment, not
     * those at the time it was attached.
     */
    private static final class EndAnimationListener extends AnimatorListenerAdapter {
        final AdActionBtnViewForSDK adView;

        private EndAnimationListener(AdActionBtnViewForSDK adView) {
            this.adView = adView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            adView.playIconAnimation(adView.adModel, adView.actionMode);
        }
    }
}
