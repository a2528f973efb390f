/*
 * Shrinks a full-size splash view into a small corner window with a 300 ms scale-and-move
 * animation, then re-parents it at the same screen spot inside a content container. A single
 * shared instance carries state between the phases. setup records the ad, its view and the window
 * size, and updateSize picks the small window's size. startAnimation later runs the move on the
 * stored view. reset drops the ad and view, after which startAnimation returns null. Callers learn
 * of the start and end through ClickEyeCallback, and whether the ad supports this mode is kept in
 * a flag set from outside.
 */
package com.smart.system.advertisement.express2;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

/**
 * 开屏2.0的动画操作类，实现开屏点睛的动画。
 */

public class ClickEyeAnimator {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ClickEyeAnimator instance;

    /**
     * Screen position of the splash view, filled in by setup.
     */
    private int[] location = new int[2];
    /**
     * Window size from setup, used when the decor container reports a width or height of 0.
     */
    private int viewWidth, viewHeight;
    /**
     * Target size in pixels of the small window; see updateSize.
     */
    private int clickEyeWidth, clickEyeHeight;
    private TTSplashAd splashAd;
    private View splashView;

    /**
     * Set through setSupported from the ad's support callback; read to decide whether to animate
     * or reset.
     */
    private boolean supported = false;
    /**
     * 0 puts the small window at the left margin; any other value puts it at the right.
     */
    private int direction;      // 0, 1
    /**
     * marginX is the gap from the chosen side edge; marginY is the gap from the bottom edge to the
     * window's bottom.
     */
    private int marginX;
    private int marginY;
    /**
     * Animation length in milliseconds, also passed to ClickEyeCallback.onAnimationStart.
     */
    private int animDuration;

    /**
     * No ad is known yet, so updateSize picks the screen-based default size here; setup recomputes
     * it.
     */
    private ClickEyeAnimator(Context context) {
        updateSize(context);
        this.marginX = DensityUtils.dp2px(context, 16);
        this.marginY = DensityUtils.dp2px(context, 100);
        this.direction = 1;
        this.animDuration = 300;
    }

    /**
     * The context is only used by the first call, which builds the instance; later calls ignore
     * it.
     */
    public static ClickEyeAnimator getInstance(Context context) {
        if (instance == null) {
            synchronized (ClickEyeAnimator.class) {
                if (instance == null) {
                    instance = new ClickEyeAnimator(context);
                }
            }
        }
        return instance;
    }

    /**
     * Without an ad-provided size, the width is 30% of screen width and the height keeps a 9:16
     * portrait ratio, so a 1080 px wide screen gives 324 × 576 px. Otherwise both sides come from
     * the ad's size in dp, converted to pixels.
     */
    private void updateSize(Context context) {
        int dw = ScreenUtils.getScreenWidth(context);
        if(splashAd == null || splashAd.getSplashClickEyeSizeToDp() == null) {
            this.clickEyeWidth = Math.round(dw * 0.3F);
            this.clickEyeHeight = Math.round(this.clickEyeWidth * 16 / 9f);
        } else {
            this.clickEyeWidth = DensityUtils.dp2px(context, splashAd.getSplashClickEyeSizeToDp()[0]);
            this.clickEyeHeight = DensityUtils.dp2px(context, splashAd.getSplashClickEyeSizeToDp()[1]);
        }
    }

    public boolean isSupported() {
        return supported;
    }

    /** 初始化跳转参数 */
    public void setup(TTSplashAd splashAd, View view, View decorView, Context context) {
        // Must run before startAnimation, which needs the ad and view stored here.
        this.splashAd = splashAd;
        this.splashView = view;
        view.getLocationOnScreen(location);
        this.viewWidth = decorView.getWidth();
        this.viewHeight = decorView.getHeight();

        // Runs after splashAd is stored, so an ad-provided click-eye size takes effect.
        updateSize(context);
    }

    public TTSplashAd getSplashAd() {
        return splashAd;
    }

    /**
     * Clears only the ad and view; size, margins and the supported flag keep their values.
     */
    public void reset() {
        splashAd = null;
        splashView = null;
    }

    public ViewGroup startAnimation(ViewGroup decorContainer, ViewGroup contentContainer, ClickEyeCallback callback) {
        // Returns null, with no animation and no callback, until setup has stored an ad and view,
        // and again after reset.
        if(decorContainer == null || contentContainer == null || splashAd == null || splashView == null) {
            return null;
        }

        return startClickEyeAnimation(splashView, decorContainer, contentContainer, callback);
    }

    /**
     * 点击开屏，点睛动画
     * @param clickEyeView 点睛view
     * @param decorContainer 动画执行时所在的容器
     * @param contentContainer 动画结束后点睛view所在的容器
     */
    public ViewGroup startClickEyeAnimation(View clickEyeView, ViewGroup decorContainer, final ViewGroup contentContainer, final ClickEyeCallback callback) {
        // The wrapper FrameLayout is returned at once, but the view is only placed into it when
        // the animation ends.
        if (clickEyeView == null || contentContainer == null) {
            return null;
        }

        //获取开屏view相对屏幕的位置
        final int[] location = new int[2];
        clickEyeView.getLocationOnScreen(location);
        //获取视图所在Activity对象
        Context context = contentContainer.getContext();

        final int splashWidth = clickEyeView.getWidth();
        final int splashHeight = clickEyeView.getHeight();

        // Falls back to the window size from setup when the container has not been laid out yet.
        final int dw = (decorContainer.getWidth() == 0) ? this.viewWidth : decorContainer.getWidth();
        final int dh = (decorContainer.getHeight() == 0) ? this.viewHeight : decorContainer.getHeight();

        //动画需要的参数
        final float scaleX = (float) this.clickEyeWidth / (splashWidth);
        // The scales map the full view onto the small window: a 1080 px wide view and a 324 px
        // window give scaleX 0.3.
        final float scaleY = (float) this.clickEyeHeight / (splashHeight);
        // Target top-left in decorContainer coordinates. With direction 1, dw 1080, marginX 48 and
        // width 324, x is 1080 − 48 − 324 = 708.
        final float x = this.direction == 0 ? marginX : (dw - marginX - this.clickEyeWidth);
        final float y = dh - marginY - this.clickEyeHeight;

        //移除需要执行动画的点击区域view
        removeFromParent(clickEyeView);

        //添加到Activity窗口
        decorContainer.addView(clickEyeView, new FrameLayout.LayoutParams(splashWidth, splashHeight));
        //将开屏布局放到另一个framelayout上
        final FrameLayout wrapView = new FrameLayout(context);

        //执行动画
        //align top left
        clickEyeView.setPivotX(0);
        // With the pivot at the top-left corner, scaling does not shift that corner, so x and y
        // alone fix where the shrunk view ends up.
        clickEyeView.setPivotY(0);
        // Tension 0 makes the overshoot interpolator ease into the target without passing it.
        clickEyeView.animate().
                //缩放
                        scaleX(scaleX).scaleY(scaleY)
                //平移
                .x(x).y(y)
                //设置补间器
                .setInterpolator(new OvershootInterpolator(0))
                .setDuration(this.animDuration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        //开屏动画开始回调
                        if (callback != null) {
                            callback.onAnimationStart(animDuration);
                        }
                    }

                    // Moves the view out of the decor container into wrapView and restores scale 1
                    // and position 0, since the wrapper now carries the small size and the offset.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //移除需要执行动画的点击区域view
                        removeFromParent(clickEyeView);
                        //还原动画前参数
                        clickEyeView.setScaleX(1f);
                        clickEyeView.setScaleY(1f);
                        clickEyeView.setX(0);
                        clickEyeView.setY(0);
                        //动画后的坐标最终位置为，屏幕上相应点
                        final int[] baseLocation = new int[2];
                        contentContainer.getLocationOnScreen(baseLocation);

                        // Converts the target from decor coordinates to contentContainer
                        // coordinates and adds the view's starting screen offset. For example,
                        // with the content at screen y 72 and the view starting at y 0, a target y
                        // of 1000 gives translationY 928.
                        final float finalX = x - baseLocation[0] + location[0];
                        final float finalY = y - baseLocation[1] + location[1];


                        //wrapView再加一层view来显示
                        wrapView.addView(clickEyeView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        //将动画的view加载到contentContainer中
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(clickEyeWidth, clickEyeHeight);
                        // The wrapper is clickEyeWidth × clickEyeHeight and the view fills it at
                        // match_parent, so it shows at the small size without scaling.
                        contentContainer.addView(wrapView, layoutParams);
                        //显示在最终位置
                        wrapView.setTranslationX(finalX);
                        wrapView.setTranslationY(finalY);
                        //开屏动画结束回调
                        if (callback != null) {
                            callback.onAnimationEnd();
                        }
                    }

                    // Cancel and repeat are not handled, so onAnimationEnd's re-parenting and
                    // callback run only when the animation ends.
                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        return wrapView;
    }

    /** 设置物料是否支持点睛 */
    public void setSupported(boolean value) {
        this.supported = value;
    }

    /**
     * 移除指定的view
     */
    public static void removeFromParent(View view) {
        // Does nothing for a detached view or for a parent that is not a ViewGroup.
        if (view == null || view.getParent() == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }


    /**
     * onAnimationStart receives the duration in milliseconds; onAnimationEnd fires after the view
     * has been placed in the content container.
     */
    public interface ClickEyeCallback {
        void onAnimationEnd();
        void onAnimationStart(int animDuration);
    }
}
