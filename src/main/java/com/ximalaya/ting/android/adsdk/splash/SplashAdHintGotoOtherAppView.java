/*
 * Renders and animates the bottom hint bar of a splash ad, which invites the user to tap through
 * to a detail page or another app. showHint is the entry point: it inflates one of three layouts
 * chosen by hintType, binds the ad's texts, widens the touch area from the ad's aroundTouchSize,
 * and starts whichever mix of background colour, Lottie, ripple and border effects that hint type
 * uses. createLayoutParams reads the stored hintType, so it should run after showHint. The ripple
 * repeats through the main-thread handler for as long as active stays true, and
 * onDetachedFromWindow clears that flag and cancels the looping colour animator.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ILottieAnimationView;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.view.ArrowSpan;

public class SplashAdHintGotoOtherAppView extends RelativeLayout {

    private TextView title;
    private TextView subtitle;

    /**
     * Pill-shaped bar holding the texts; its background must be a GradientDrawable for the colour
     * animations to recolour it, and its measured size drives the ripple, border and highlight
     * geometry.
     */
    View tipView;

    /**
     * 标题 & 副标题布局
     */
    private View titleLayout;
    /**
     * NihongLightView 需要使用一个跟tipView 同样大小的布局
     */
    NihongLightView nihongBorder;

    /**
     * 波纹布局
     */
    ImageView waveBorder;
    /**
     * Built once on the first ripple and restarted on every later cycle, so its child animators
     * and update listener are created only once.
     */
    private AnimatorSet waveAnimator;
    /**
     * Infinite colour pulse used by hint type 10; it is reused across calls to startColorAnimation
     * and set back to null on detach so the next start rebuilds it.
     */
    private ValueAnimator colorAnimator;
    /**
     * hint view是否处于激活状态
     */
    private boolean active;

    /**
     * 点击/Disco Lottie动画
     */
    ILottieAnimationView lottieView;
    private Paint paint;
    private Bitmap lightBitmap;
    /**
     * Horizontal shift of the highlight bitmap from the left edge of highlightRect, equal to the
     * animated fraction times the tip width.
     */
    private float highlightOffset;

    /**
     * Tip bounds in this view's coordinates, captured lazily on the first highlight frame and
     * never recomputed afterwards.
     */
    private RectF highlightRect;
    private Path clipPath;
    /**
     * Corner radius for the highlight clip; 100dp is larger than half the bar height, so the clip
     * rounds fully into a pill.
     */
    private int cornerRadius;

    private View.OnClickListener viewClickListener;

    /**
     * Set while the highlight sweep runs so that dispatchDraw paints the bitmap over the children;
     * cleared when the sweep ends.
     */
    private boolean drawingHighlight = false;

    /**
     * Invoked once the touch-area padding has been applied, either straight away or after the
     * posted layout pass in showHint.
     */
    ReadyCallback readyCallback;

    /**
     * Stored by showHint and read afterwards by createLayoutParams and startBackgroundAnimation,
     * so both depend on showHint having run first.
     */
    private int hintType;
    private FeedAd adData;

    /**
     * Lets a host learn when the hint has reached its final padding and size.
     */
    interface ReadyCallback {
        void onReady();
    }


    /**
     * Drives the ripple loop: each startWaveAnimation posts message 1 for 1100ms later, and this
     * handler restarts the ripple only while active is true, so detaching the view ends the loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Cancelling any ripple still running before the restart keeps two ripple
                    // cycles from animating the same border at once.
                    if (active) {
                        if (null != waveAnimator && waveAnimator.isRunning()) {
                            waveAnimator.cancel();
                        }
                        startWaveAnimation();
                    }
                    break;
            }
        }
    };

    /**
     * Reused scratch rectangle so the highlight frame callback does not allocate.
     */
    private final Rect hitRect = new Rect();


    public SplashAdHintGotoOtherAppView(Context context) {
        super(context);
    }

    public SplashAdHintGotoOtherAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashAdHintGotoOtherAppView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Silently does nothing before a layout is inflated or when the tip has no background, so
     * animators may fire safely while views are being replaced.
     */
    private void setTipBackgroundColor(int color){
        if (tipView == null) {
            return;
        }
        // The cast fails with ClassCastException if the layout gives the tip any drawable other
        // than a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) tipView.getBackground();
        if (drawable == null) {
            return;
        }
        drawable.setColor(color);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The highlight is drawn after super.dispatchDraw so it sits on top of every child; save
        // and restore keep the clip from affecting later drawing.
        if (drawingHighlight) {
            canvas.save();
            if (paint != null && highlightRect != null) {
                clipPath.reset();
                // The path is rebuilt each frame from the current rectangle and radius, then
                // clipped so the bitmap shows only inside the rounded tip.
                clipPath.addRoundRect(highlightRect, cornerRadius, cornerRadius, Path.Direction.CW);
                canvas.clipPath(clipPath);
                // The bitmap's left edge moves from the tip's left edge by highlightOffset; at
                // fraction 0.5 on a 400px tip it is drawn 200px in.
                canvas.drawBitmap(lightBitmap, highlightOffset + highlightRect.left, highlightRect.top, paint);
            }
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing active makes the next pending ripple message a no-op, which stops the repeating
        // ripple.
        active = false;
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        // Nulling the animator forces startColorAnimation to build a fresh one if the view is
        // shown again.
        colorAnimator = null;
    }

    public void setViewClickAction(View.OnClickListener viewClickAction) {
        this.viewClickListener = viewClickAction;
    }

    public final @NonNull
    RelativeLayout.LayoutParams createLayoutParams(FeedAd feedAd, boolean fullScreenPortrait) {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (feedAd != null && feedAd.aroundTouchSize != null) {
            // A negative vertical expansion is treated as zero so it can never push the bar
            // further up.
            int aroundTouchSizeExpandBottom = AdCommonUtils.dpToPx(getContext(), (float) feedAd.aroundTouchSize.vertical);
            if (aroundTouchSizeExpandBottom < 0) {
                aroundTouchSizeExpandBottom = 0;
            }

            // The vertical expansion becomes top and bottom padding in showHint, so it is taken
            // off the bottom margin to keep the visible bar in place. Example: portrait full
            // screen with a vertical of 10dp gives a margin of 147 − 10 = 137dp.
            layoutParams.bottomMargin = AdCommonUtils.dpToPx(getContext(),
                    fullScreenPortrait ? 147 : 34) - aroundTouchSizeExpandBottom;

        } else {
            layoutParams.bottomMargin = AdCommonUtils.dpToPx(getContext(),
                    fullScreenPortrait ? 147 : 34);
        }

        // Hint types 5 and 6 use the two-line layout and sit 14dp lower; with the example above
        // the margin becomes 123dp.
        if (hintType == 6 || hintType == 5) {
            layoutParams.bottomMargin -= AdCommonUtils.dpToPx(getContext(), 14);
        }
        // When the ad carries an ad-type marker the bar moves up 16dp, so 123dp would become
        // 139dp.
        if (AdErrorChecker.hasAdType(feedAd)) {
            layoutParams.bottomMargin += AdCommonUtils.dpToPx(getContext(), 16);
        }
        // Assigns a fixed resource id so that sibling views can position relative to this view.
        setId(ResourceHelper.getId(getContext(), "host_splash_ad_hint_goto_other_app_view"));
        return layoutParams;
    }

    /**
     * One-shot fade of the tip background from a translucent dark colour to the ad's light colour
     * over 700ms, with an optional 500ms delay. For hint type 6 with the delay, the ripple starts
     * when the fade ends.
     */
    public final void startBackgroundAnimation(String jumpLightColor, boolean needDelay){
        if (TextUtils.isEmpty(jumpLightColor)) {
            jumpLightColor = "#BFFF7C05";
        }
        if (!jumpLightColor.startsWith("#")) {
            jumpLightColor = "#" + jumpLightColor;
        }
        int startColor = Color.parseColor("#A1000000");
        setTipBackgroundColor(startColor);
        // If the configured colour cannot be parsed, the end colour stays equal to the start
        // colour, so the animation runs but shows no visible change.
        int endColor = startColor;
        try {
            endColor = Color.parseColor(jumpLightColor);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // A seven-character value is #RRGGBB with no alpha, so 75% alpha is applied; a
        // nine-character #AARRGGBB value, including the default, keeps its own alpha.
        if (jumpLightColor.length() == 7) {
            endColor = withAlpha(0.75f, endColor);
        }
        // ArgbEvaluator blends each channel separately, alpha included, so the fade also changes
        // opacity.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.setDuration(700);
        if (needDelay) {
            animator.setStartDelay(500);
        }
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTipBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        // Only the delayed path for hint type 6 chains the ripple; other types and undelayed calls
        // get the colour fade alone.
        if(needDelay){
            if(hintType == 6){
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        boolean isSlideToHint = false;
                        // For show styles 9 and 10 the ripple waits a further 500ms after the
                        // fade; every other style starts it as soon as the fade ends.
                        if (adData != null && (adData.showStyle == 9 || adData.showStyle == 10)) {
                            isSlideToHint = true;
                        }
                        if(isSlideToHint){
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startWaveAnimation();
                                }
                            },500);
                        }else{
                            startWaveAnimation();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }


    /**
     * 基础色RGB和当前透明度转换成ARGB色值
     *
     * @param alphaPercent 透明度百分比
     * @param color        基础色
     */
    private static int withAlpha(float alphaPercent, int color) {
        // The fraction is turned into an alpha byte between 0 and 255 and written into the top 8
        // bits in place of the colour's own alpha. Example: 0.75 × 255 = 191.25, truncated to 191
        // (0xBF), so 0xFFFF0000 becomes 0x00FF0000 | 0xBF000000 = 0xBFFF0000.
        alphaPercent = Math.min(255, Math.max(0, (int) (alphaPercent * 255)));
        return (((color & 0x00FFFFFF) | ((int) alphaPercent << 24)));
    }


    /**
     * Infinite pulse used by hint type 10: after a 500ms delay the tip background runs from a dark
     * base to the light colour every 500ms and then jumps back to restart.
     */
    private void startColorAnimation(String jumpLightColor) {
        // The animator and its listeners are built only once; later calls just start the existing
        // instance again.
        if (colorAnimator == null) {
            if (TextUtils.isEmpty(jumpLightColor)) {
                jumpLightColor = "#E6F64302";
            }
            if (!jumpLightColor.startsWith("#")) {
                jumpLightColor = "#" + jumpLightColor;
            }

            int defaultColor = Color.parseColor("#B3000000");
            setTipBackgroundColor(defaultColor);
            int lightColor = Color.parseColor(jumpLightColor);
            // As in startBackgroundAnimation, an #RRGGBB value gets a fixed alpha, here 90%.
            if (jumpLightColor.length() == 7) {
                lightColor = withAlpha(0.9f, lightColor);
            }
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), defaultColor, lightColor);
            colorAnimator.setStartDelay(500);
            colorAnimator.setDuration(500);
            colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimator.setRepeatMode(ValueAnimator.RESTART);
            // TipAnimatorListener starts the Lottie animation when the pulse actually begins,
            // after the start delay. The disco path in playLottieAnimation only loads the file and
            // leaves playback to this listener.
            colorAnimator.addListener(new TipAnimatorListener(this));
            colorAnimator.addUpdateListener(new BackgroundColorUpdater(this));
        }
        colorAnimator.start();
    }

    /**
     * One ripple cycle: the wave image is laid out 10dp larger than the tip on every side, and
     * shrinking its padding from 10dp to 0 over 1100ms makes the drawn ring grow from the tip's
     * outline outward.
     */
    private void startWaveAnimation() {
        if (waveBorder == null) {
            return;
        }
        int startPadding = AdCommonUtils.dpToPx(getContext(), 10);
        // The tip size is read at call time, so the tip must already be laid out; before that its
        // width and height are 0 and the ring would start at 20px × 20px.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(tipView.getWidth() + startPadding * 2, tipView.getHeight() + startPadding * 2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        waveBorder.setLayoutParams(layoutParams);
        waveBorder.setVisibility(View.VISIBLE);
        if (waveAnimator == null) {
            ValueAnimator paddingAnimator = ValueAnimator.ofInt(startPadding, 0);
            paddingAnimator.setDuration(1100);
            paddingAnimator.addUpdateListener(new WaveBorderPaddingUpdater(this));

            // Opacity falls from 0.4 to 0 between 800ms and 1100ms, so the ring fades out exactly
            // as the padding reaches 0.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(waveBorder, "alpha", 0.4f, 0.0f);
            alphaAnimator.setDuration(300);
            alphaAnimator.setStartDelay(800);

            waveAnimator = new AnimatorSet();
            waveAnimator.playTogether(paddingAnimator, alphaAnimator);
        }
        waveAnimator.start();
        Message message = new Message();
        message.what = 1;
        // The next cycle is queued to fire as this one ends; the handler repeats it only while
        // active is true.
        handler.sendMessageDelayed(message, 1100);
    }

    /**
     * Hides the tip but keeps its space, since INVISIBLE still takes part in layout, and shows
     * only the Lottie view.
     */
    private void showLottieOnly() {
        tipView.setVisibility(View.INVISIBLE);
        lottieView.setVisibility(View.VISIBLE);
    }

    /**
     * 高亮光条从左到右扫过tipView
     */
    private void startHighlightAnimation() {
        // Sweeps the highlight bitmap across the tip from left to right over 800ms after an 800ms
        // delay, redrawing the whole view on every frame.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The tip's bounds are read on the first frame rather than at setup, so the
                // rectangle reflects the laid-out size.
                if (highlightRect == null) {
                    tipView.getHitRect(hitRect);
                    highlightRect = new RectF(hitRect);
                }
                drawingHighlight = true;
                if (animation != null && animation.getAnimatedValue() instanceof Float) {
                    highlightOffset = (Float) animation.getAnimatedValue() * tipView.getWidth();
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag and invalidating removes the bitmap from the last frame;
                // otherwise it would stay drawn at the right edge.
                drawingHighlight = false;
                invalidate();
            }
        });
        animator.setStartDelay(800);
        animator.start();
    }


    @SuppressLint("InflateParams")
    private void inflateHintLayout(int hintType) {

        // active is raised before any animation starts so the ripple handler honours the queued
        // messages.
        active = true;
        // Clearing the existing children first keeps a second call from stacking two hint layouts.
        removeAllViews();

        if (hintType == 6 || hintType == 5) {
            FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_ad_hint_goto_other_app_two_line_title"), this);
        } else if (hintType == 10) {
            FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_ad_hint_goto_other_app_disco"), this);
        } else {
            FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_ad_hint_goto_other_app"), this);
        }

        waveBorder = (ImageView) this.findViewById(ResourceHelper.getId(getContext(), "host_splash_wave_border"));
        nihongBorder = findViewById(ResourceHelper.getId(getContext(), "host_splash_nihong_border"));
        tipView = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_goto_other_app_tip"));
        title = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_goto_other_app_title"));
        subtitle = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_goto_other_app_title_sub"));
        titleLayout = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_title_lay"));

        /**
         * 新的Lottie高亮动画效果
         */
        lottieView = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_goto_other_app_click"));

        paint = new Paint();
        paint.setAntiAlias(true);
        // Decodes the highlight bitmap once per inflation; dispatchDraw uses it whenever
        // drawingHighlight is set.
        lightBitmap = BitmapFactory.decodeResource(getResources(), ResourceHelper.getDrawableId(getContext(), "xm_ad_host_ad_hight_line"));
        cornerRadius = AdCommonUtils.dpToPx(getContext(), 100);
        clipPath = new Path();
        setWillNotDraw(false);
    }

    /**
     * Binds the two-line texts, falling back to fixed default strings when the ad's touch or jump
     * text is null or empty; the subtitle is optional because not every layout defines it.
     */
    private void bindAdTexts(@NonNull FeedAd feedAd) {
        String titleStr = feedAd.touchText;
        if (TextUtils.isEmpty(titleStr)) {
            titleStr = "点击查看详情";
        }

        String subtitleStr = feedAd.adJumpText;
        if (TextUtils.isEmpty(subtitleStr)) {
            subtitleStr = "跳转详情或第三方应用";
        }

        title.setText(titleStr);
        if (null != subtitle) {
            subtitle.setText(subtitleStr);
        }
    }

    /**
     * Binds the title by hint type: types 5 and 6 use both lines, type 1 adds a trailing arrow
     * image, and type 10 sizes its text by length.
     */
    private void bindHintText(int hintType, @NonNull FeedAd adData) {
        if (hintType == 6 || hintType == 5) {
            bindAdTexts(adData);
            return;
        }

        String hintStr = adData.adJumpText;
        if (TextUtils.isEmpty(hintStr)) {
            hintStr = "点击跳转至第三方页面";
        }
        // The hint gains one space, and one more is appended so the arrow span has a single
        // character to replace. Example: "Go" becomes "Go " (length 3), then "Go  " (length 4),
        // and the span covers [3, 4), leaving one visible space before the arrow.
        if (hintType == 1) {
            hintStr = hintStr + " ";
            ArrowSpan mArrowSpan = new ArrowSpan(getContext(), ResourceHelper.getDrawableId(getContext(), "xm_ad_host_splash_ad_hint_goto_other_app_arrow"));
            SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(hintStr);
            mSpannableStringBuilder.append(" ");
            mSpannableStringBuilder.setSpan(mArrowSpan, hintStr.length(), mSpannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            title.setText(mSpannableStringBuilder);
        } else {
            title.setText(hintStr);
            if (hintType == 10) {
                //根据文字长度设置字体大小
                if (hintStr.length() <= 11) {
                    // Up to 11 characters use 21sp; anything longer drops to 18sp so it fits on
                    // the bar. setTextSize(float) is measured in sp.
                    title.setTextSize(21);
                } else {
                    title.setTextSize(18);
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showHint(int hintType, FeedAd adData) {
        active = true;
        // Clearing the children first makes repeated calls replace the layout rather than add
        // another one.
        removeAllViews();

        if (hintType == 6 || hintType == 5) {
            FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_ad_hint_goto_other_app_two_line_title"), this);
        } else if(hintType == 10){
            FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_ad_hint_goto_other_app_disco"), this);
        }else{
            FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_ad_hint_goto_other_app"), this);
        }

        waveBorder = (ImageView) this.findViewById(ResourceHelper.getId(getContext(), "host_splash_wave_border"));
        nihongBorder = findViewById(ResourceHelper.getId(getContext(), "host_splash_nihong_border"));
        tipView = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_goto_other_app_tip"));
        title = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_goto_other_app_title"));
        subtitle = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_goto_other_app_title_sub"));
        titleLayout = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_title_lay"));

        /**
         * 新的Lottie高亮动画效果
         */
        lottieView = this.findViewById(ResourceHelper.getId(getContext(), "host_splash_ad_hint_goto_other_app_click"));

        paint = new Paint();
        paint.setAntiAlias(true);
        lightBitmap = BitmapFactory.decodeResource(getResources(), ResourceHelper.getDrawableId(getContext(), "xm_ad_host_ad_hight_line"));
        cornerRadius = AdCommonUtils.dpToPx(getContext(), 100);
        clipPath = new Path();
        setWillNotDraw(false);

        // Both are stored before the null check so createLayoutParams and the fade-end callback
        // see this call's values even when the ad is missing.
        this.hintType = hintType;
        this.adData = adData;

        if (adData == null) {
            setVisibility(GONE);
            return;
        }

        if (hintType == 6 || hintType == 5) {
            bindAdTexts(adData);
        } else {
            String hintStr = adData.adJumpText;
            if (TextUtils.isEmpty(hintStr)) {
                hintStr = "点击跳转至第三方页面";
            }
            // Same arrow construction as in bindHintText: the span covers only the final appended
            // space.
            if (hintType == 1) {
                hintStr = hintStr + " ";
                ArrowSpan mArrowSpan = new ArrowSpan(getContext(), ResourceHelper.getDrawableId(getContext(), "xm_ad_host_splash_ad_hint_goto_other_app_arrow"));
                SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(hintStr);
                mSpannableStringBuilder.append(" ");
                mSpannableStringBuilder.setSpan(mArrowSpan, hintStr.length(), mSpannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                title.setText(mSpannableStringBuilder);
            } else {
                title.setText(hintStr);
                if (hintType == 10) {
                    //根据文字长度设置字体大小
                    if (hintStr.length() <= 11) {
                        title.setTextSize(21);
                    } else {
                        title.setTextSize(18);
                    }
                }
            }
        }

        setVisibility(VISIBLE);
        // A whole-view click listener is added only for ads without an ad-type marker whose
        // clickable area type is 2; it forwards to whatever listener was set through
        // setViewClickAction.
        if (!AdErrorChecker.hasAdType(adData) && adData.clickableAreaType == 2) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewClickListener != null) {
                        viewClickListener.onClick(v);
                    }
                }
            });
        }
        // The vertical expansion becomes top and bottom padding straight away, while the
        // horizontal one waits for a layout pass because it is capped using this view's measured
        // width.
        if (adData != null && adData.aroundTouchSize != null) {
            int aroundTouchSizeExpandVertical = AdCommonUtils.dpToPx(getContext(), (float) adData.aroundTouchSize.vertical);
            int aroundTouchSizeExpandHorizontal = AdCommonUtils.dpToPx(getContext(), (float) adData.aroundTouchSize.horizontal);
            if (aroundTouchSizeExpandVertical < 0) {
                aroundTouchSizeExpandVertical = 0;
            }
            if (aroundTouchSizeExpandHorizontal < 0) {
                aroundTouchSizeExpandHorizontal = 0;
            }
            setPadding(getPaddingLeft(), aroundTouchSizeExpandVertical, getPaddingRight(), aroundTouchSizeExpandVertical);
            int finalAroundTouchSizeExpandHorizontal = aroundTouchSizeExpandHorizontal;
            post(new Runnable() {
                @Override
                public void run() {
                    int padding = finalAroundTouchSizeExpandHorizontal;
                    int windowWidth = DeviceUtils.getScreenWidth(getContext());
                    // The cap is the free space on each side of a centred bar. Example: a 1080px
                    // screen and a 600px bar give 240px, so a requested 300px is cut to 240px and
                    // the widened bar is exactly 1080px wide.
                    int hintCenterPadding = (int) ((windowWidth - getWidth()) * 1.0f / 2);
                    if (hintCenterPadding <= padding) {
                        padding = hintCenterPadding;
                    }
                    setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
                    // The callback runs only after the final padding is set, so the host sees the
                    // widened size.
                    if (readyCallback != null) {
                        readyCallback.onReady();
                    }
                }
            });
        } else {
            // Without any expansion nothing needs a layout pass, so ready is reported
            // synchronously.
            if (readyCallback != null) {
                readyCallback.onReady();
            }
        }

        // Type 7 never shows the tip; every other type makes it visible before any animation.
        if(hintType != 7){
           tipView.setVisibility(View.VISIBLE);
        }

        // Type 1 has no animation: it shows only the static text with its arrow.
        if(hintType == 1){
            return;
        }

        // Types not listed below, such as 2 or 4, keep a visible tip; 4 gets only the colour fade
        // and the others get no animation at all.
        if(hintType == 3){
            playLottieAnimation(false);
            startBackgroundAnimation(adData.jumpLightColor, true);
        }else if(hintType == 4){
            startBackgroundAnimation(adData.jumpLightColor, true);
        }else if(hintType == 5){
            startBackgroundAnimation(adData.jumpLightColor, true);
            playLottieAnimation(false);
            showNihongBorder();
        }else if(hintType == 6){
            startBackgroundAnimation(adData.jumpLightColor, true);
            playLottieAnimation(false);//点击动画效果
        }else if(hintType == 7){
            /**tipView 不显示，只显示lottieView*/
            tipView.setVisibility(View.INVISIBLE);
            // Only the Lottie view is shown for type 7, but no animation file is set or played
            // here.
            lottieView.setVisibility(View.VISIBLE);
        }else if(hintType == 10){
            // Type 10 pairs the looping colour pulse with the disco Lottie, whose playback the
            // pulse's start listener begins.
            startColorAnimation(adData.jumpLightColor);
            playLottieAnimation(true);//disco动画效果
        }
    }

    /**
     * The border is sized in a posted runnable so the tip has been measured first; with no border
     * view in the layout nothing happens.
     */
    private void showNihongBorder() {
        if (nihongBorder == null) {
            return;
        }
        nihongBorder.post(new LightLayoutRunnable(this));
    }

    /**
     * The setter is private, so the callback can only be assigned from inside this class.
     */
    private void setReadyCallback(ReadyCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    /**
     * Shows the Lottie view looping, either the click animation, which starts now, or the disco
     * one, which is only loaded.
     */
    private void playLottieAnimation(boolean isDisco) {
        if (lottieView == null) {
            return;
        }

        // Sets the right padding of the title block to 58dp so its text stays out of that strip on
        // the right.
        if (titleLayout != null) {
            titleLayout.setPadding(titleLayout.getPaddingLeft(), titleLayout.getPaddingTop(), AdCommonUtils.dpToPx(getContext(), 58), titleLayout.getPaddingBottom());
        }

        // In disco mode the title also gets a 50dp right padding.
        if(title != null && isDisco){
            title.setPadding(title.getPaddingLeft(), title.getPaddingTop(), AdCommonUtils.dpToPx(getContext(), 50), title.getPaddingBottom());
        }

        lottieView.setVisibility(View.VISIBLE);
        if(isDisco){
            lottieView.setAnimation("host_splash_ad/disco_hint.json");
        }else{
            lottieView.setAnimation("host_splash_ad/click_hint.json");
        }
        lottieView.loop(true);
        // Disco playback is started by TipAnimatorListener when the colour pulse begins, so
        // nothing is played here.
        if(isDisco){
            return;
        }
        // A view that is already animating is resumed rather than restarted from the first frame.
        if (lottieView.isAnimating()) {
            lottieView.resumeAnimation();
        } else {
            lottieView.playAnimation();
        }
    }

    /**
     * Starts the Lottie animation when the colour pulse begins after its delay; it holds the hint
     * view strongly through mAdHint.
     */
    private static class TipAnimatorListener extends AnimatorListenerAdapter {

        private final SplashAdHintGotoOtherAppView mAdHint;

        public TipAnimatorListener(SplashAdHintGotoOtherAppView mAdHint) {
            this.mAdHint = mAdHint;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (mAdHint.lottieView != null) {
                mAdHint.lottieView.playAnimation();
            }
        }
    }

    /**
     * Forwards each evaluated ARGB value of the pulse to the tip background.
     */
    private static class BackgroundColorUpdater implements ValueAnimator.AnimatorUpdateListener {

        private final SplashAdHintGotoOtherAppView mAdHint;

        public BackgroundColorUpdater(SplashAdHintGotoOtherAppView adHint) {
            this.mAdHint = adHint;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mAdHint.setTipBackgroundColor((int) animation.getAnimatedValue());
        }
    }

    /**
     * Applies the animated inset to all four sides of the wave image, which grows the visible ring
     * as the value falls to 0.
     */
    private final static class WaveBorderPaddingUpdater implements ValueAnimator.AnimatorUpdateListener {

        private final SplashAdHintGotoOtherAppView mAdHint;

        public WaveBorderPaddingUpdater(SplashAdHintGotoOtherAppView mAdHint) {
            this.mAdHint = mAdHint;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            mAdHint.waveBorder.setPadding(value, value, value, value);
        }
    }

    /**
     * Sizes the border to the tip's current size, centres it in this view and shows it; it assumes
     * the tip has already been laid out by the time it runs.
     */
    private final static class LightLayoutRunnable implements Runnable {

        private final SplashAdHintGotoOtherAppView mAdHint;

        public LightLayoutRunnable(SplashAdHintGotoOtherAppView mAdHint) {
            this.mAdHint = mAdHint;
        }

        @Override
        public void run() {
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(mAdHint.tipView.getWidth(), mAdHint.tipView.getHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdHint.nihongBorder.setLayoutParams(layoutParams);
            mAdHint.nihongBorder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An ad qualifies for this hint only when its interact ad type is 0 and its jump-text flag is
     * exactly 1; a null ad never qualifies.
     */
    public static boolean isValidHint(FeedAd feedAd) {
        if(feedAd == null) {
            return false;
        }
        return feedAd.interactAdType == 0 && feedAd.needShowJumpText == 1;
    }
}
