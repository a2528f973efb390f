/*
 * Continues the click-eye step in a given activity from the state the shared ClickEyeAnimator
 * holds. When the ad supports it, the stored splash view is animated from the decor view into the
 * content view, the activity's transition animation is turned off, and a listener is registered on
 * the ad. That listener removes the small window and resets the animator once the ad reports the
 * animation finished. If support is off, initClickEye just resets the animator.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.smart.system.advertisement.log.AdLog;

import java.lang.ref.SoftReference;

/** 开屏点睛的处理(创建点睛动画, 监听点睛动画结束) */
public class SplashEyeAdapter {
    private static final String TAG = "f";

    private View createClickEyeView(Activity activity) {
        ClickEyeAnimator animator = ClickEyeAnimator.getInstance(activity.getApplicationContext());
        // startAnimation returns null before any callback can fire when no ad is stored, so
        // onAnimationEnd only runs with ad non-null.
        final TTSplashAd ad = animator.getSplashAd();
        return animator.startAnimation((ViewGroup) activity.getWindow().getDecorView(),
                (ViewGroup) activity.findViewById(android.R.id.content), new ClickEyeAnimator.ClickEyeCallback() {
                    @Override
                    public void onAnimationStart(int duration) {

                    }

                    @Override
                    public void onAnimationEnd() {
                        AdLog.debug(TAG, "addSplashClickEyeView...animationEnd");
                        ad.splashClickEyeAnimationFinish();
                    }
                });
    }

    /** 初始化点睛 */
    public void initClickEye(Activity activity) {
        ClickEyeAnimator animator = ClickEyeAnimator.getInstance(activity.getApplicationContext());
        final boolean supported = animator.isSupported();

        AdLog.debug(TAG, "initSplashClickEyeData isSupportSplashClickEye=" + supported);
        // Unsupported ads drop the stored ad and view, so nothing is animated or listened to.
        if(!supported) {
            animator.reset();
            return;
        }

        AdLog.debug(TAG, "initSplashClickEyeData Unresponsive state");
        View view = createClickEyeView(activity);
        // Turns off the activity transition only when an animation was actually started.
        if(view != null) {
            activity.overridePendingTransition(0, 0);
        }

        TTSplashAd ad = animator.getSplashAd();
        // view may be null here; the listener then finds nothing to remove and does not reset the
        // animator.
        ClickEyeReleaseListener releaseListener = new ClickEyeReleaseListener(view, ad);

        // 设置点睛监听器
        if(ad != null) {
            ad.setSplashClickEyeListener(releaseListener);
        }
    }

    /**
     * 移除指定的view
     */
    public static void removeFromParent(View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // 用软引用持有点睛view和广告
    static class ClickEyeReleaseListener implements ISplashClickEyeListener {
        /**
         * Soft references let both objects be collected; the finish callback acts only while the
         * view is still reachable.
         */
        private SoftReference<View> viewRef;
        private SoftReference<TTSplashAd> adRef;

        public ClickEyeReleaseListener(View view, TTSplashAd ad) {
            this.viewRef = new SoftReference<>(view);
            this.adRef = new SoftReference<>(ad);
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
            AdLog.debug(TAG, "onSplashClickEyeAnimationFinish");
            // 移除点睛界面, 并reset
            if(viewRef != null && viewRef.get() != null) {
                viewRef.get().setVisibility(View.GONE);
                removeFromParent(viewRef.get());

                // Resets the shared animator and clears both references, so a repeated finish call
                // does nothing.
                ClickEyeAnimator.getInstance(viewRef.get().getContext()).reset();
                viewRef = null;
                adRef = null;
            }
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
            AdLog.debug(TAG, "onSplashClickEyeAnimationStart");
        }

        @Override
        public boolean isSupportSplashClickEye(boolean result) {
            // Returns false without touching the shared support flag.
            return false;
        }
    }
}
