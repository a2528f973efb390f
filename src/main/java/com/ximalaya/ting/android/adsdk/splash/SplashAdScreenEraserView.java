/*
 * Builds the eraser overlay by inflating into itself a layout looked up by name through
 * ResourceHelper, then keeps its tip image, tip text and mask view. A hint animation starts 1.5 s
 * after construction: the tip image slides diagonally for 650 ms and fades out over 100 ms. A
 * handler message posted 750 ms later restarts it, so the hint loops until the view is detached.
 * bindMask hands the click listener, mode and splash view to the mask together with both tip
 * views, so the mask can hide them on its first touch.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;

public class SplashAdScreenEraserView extends RelativeLayout {

    public SplashAdScreenEraserMaskView maskView;
    public ImageView tipImage;
    public TextView tipText;
    /**
     * Set true at construction rather than on attach. It is cleared on detach, which ends the hint
     * loop at the next handler message.
     */
    private boolean attached;

    public SplashAdScreenEraserView(Context context) {
        super(context);
        initView();
    }

    public SplashAdScreenEraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SplashAdScreenEraserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        attached = true;
        LayoutInflater layoutInflater = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext()));
        View inflate = layoutInflater.inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_splash_ad_screen_eraser"), this);
        tipImage = inflate.findViewById(ResourceHelper.getId(getContext(), "splash_screen_eraser_tip"));
        // Not clickable, so these views don't consume the touches that reach them.
        tipImage.setClickable(false);
        tipText = inflate.findViewById(ResourceHelper.getId(getContext(), "splash_screen_eraser_tip_text"));
        tipText.setClickable(false);
        maskView = inflate.findViewById(ResourceHelper.getId(getContext(), "splash_screen_eraser_mask"));

        postDelayed(new Runnable() {
            @Override
            public void run() {
                startTipAnimation();
            }
        }, 1500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    private AnimatorSet animatorSet;
    /**
     * Runs on the main thread; message 1 restarts the hint.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 1:
                    if (!attached) {
                        return;
                    }
                    // Cancels any run still in progress before replaying the set.
                    if (animatorSet != null && animatorSet.isRunning()) {
                        animatorSet.cancel();
                    }
                    startTipAnimation();
                    break;
                default:
                    break;
            }
        }
    };

    private void startTipAnimation() {
        if (tipImage == null) {
            return;
        }
        // The animators are built once and reused. Translation goes from (-150, 60) to (150, -60)
        // px, and the whole set lasts 650 + 100 = 750 ms.
        if (animatorSet == null) {
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(tipImage, "translationX", -150f, 150f);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(tipImage, "translationY", 60f, -60f);

            AnimatorSet translate = new AnimatorSet();
            translate.playTogether(animator1, animator2);
            translate.setDuration(650);

            ObjectAnimator animator3 = ObjectAnimator.ofFloat(tipImage, "alpha", 1f, 0f);
            animator3.setDuration(100);

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(translate, animator3);
        }

        // The previous run ended at alpha 0, so alpha is reset before replaying.
        tipImage.setAlpha(1f);
        animatorSet.start();

        Message message = new Message();
        message.what = 1;
        // The 750 ms delay matches the set's length, so each repeat starts as the previous one
        // ends.
        handler.sendMessageDelayed(message, 750);
    }

    /**
     * @param clickListener       点击监听
     * @param model               1 滑动即触发点击，其他值需擦除超过设定距离
     * @param eraserShowingSplash 超时时用于判断是否跳转的开屏回调
     */
    public final void bindMask(View.OnClickListener clickListener, int model, SplashAdView eraserShowingSplash) {
        // Skipped when findViewById found no mask view in the inflated layout.
        if (maskView != null) {
            maskView.clickListener = clickListener;
            maskView.tipImage = tipImage;
            maskView.tipText = tipText;
            maskView.mode = model;
            maskView.eraserCallback = eraserShowingSplash;
        }
    }
}
