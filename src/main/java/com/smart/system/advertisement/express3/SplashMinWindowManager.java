/*
 * Shrinks a splash ad into a small window over the current activity and removes it when the ad's
 * minimized playback ends. enterMinWindow asks the shared SplashMinWindowController to attach the
 * window to the activity's decor view and content view. Its callback tells the splash ad when the
 * shrink animation has finished. A MinWindowListener registered on the ad later hides and detaches
 * that window and releases the controller, so the controller's splash ad and attached state live
 * from enterMinWindow until play finish.
 */
package com.smart.system.advertisement.express3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashMinWindowListener;
import com.smart.system.advertisement.log.AdLog;

import java.lang.ref.SoftReference;

/**
 *
 * 开屏广告最小化窗口处理
 *
 */

public class SplashMinWindowManager {

    private static final String TAG = "a";


    /**
     * 创建小窗
     */
    private View createMinWindow(Activity activity) {
        // The ad is read before attach and captured as final, so the animation callback acts on
        // the ad the controller held at creation time.
        SplashMinWindowController splashMinWindowController = SplashMinWindowController.getInstance();
        final TTSplashAd splashAd = splashMinWindowController.getSplashAd();
        return splashMinWindowController.attach((ViewGroup) activity.getWindow().getDecorView(),
                (ViewGroup) activity.findViewById(android.R.id.content),
                new SplashMinWindowController.MinWindowCallback() {
                    @Override
                    public void onMinWindowAnimationEnd() {
                        AdLog.debug(TAG, "animationEnd");
                        if (splashAd != null){
                            AdLog.debug(TAG, "animationEnd11111");
                            splashAd.splashMinWindowAnimationFinish();
                        }
                    }

                    @Override
                    public void onMinWindowAnimationProgress(int progress) {
                    }
                });
    }

    /**
     * 进入最小化窗口,并设置监听
     *
     * @param activity Activity
     */
    public void enterMinWindow(Activity activity) {
        View smallWindow = createMinWindow(activity);
        // No listener is created when attach returns no view, and none is registered when the
        // controller holds no ad, so nothing will later remove the window or release the
        // controller.
        if (smallWindow != null) {
            TTSplashAd splashAd = SplashMinWindowController.getInstance().getSplashAd();
            MinWindowListener minWindowListener = new MinWindowListener(smallWindow, splashAd);
            if (splashAd != null) {
                AdLog.debug(TAG, "setMinWindowListener");
                splashAd.setMinWindowListener(minWindowListener);
            }
        }
    }

    /**
     * 从父view移除
     *
     * @param view View
     */
    public static void removeFromParent(View view) {
        // Does nothing for a null view, a detached view, or a parent that is not a ViewGroup.
        if (view != null) {

            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
            }
        }
    }

    /**
     * 开屏广告最小化播放完成监听
     */
    static class MinWindowListener implements TTSplashMinWindowListener {

        /**
         * Soft references keep the ad's listener from holding the window and ad in memory; if the
         * view has been cleared, play finish skips the removal but still releases the controller.
         */
        private SoftReference<View> viewRef;
        private SoftReference<TTSplashAd> adRef;

        public MinWindowListener(View smallWindow, TTSplashAd splashAd) {
            viewRef = new SoftReference<>(smallWindow);
            adRef = new SoftReference<>(splashAd);
        }

        /**
         * 开屏最小化视频播放完毕
         */
        @Override
        public void onMinWindowPlayFinish() {
            AdLog.debug(TAG, "onMinWindowPlayFinish");
            if (viewRef != null && viewRef.get() != null) {
                //展示view消失
                viewRef.get().setVisibility(View.GONE);
                //从父view移除小窗View
                removeFromParent(viewRef.get());
                // Clearing the references makes a repeated play-finish call skip hiding and
                // removal.
                viewRef = null;
                adRef = null;
            }
            SplashMinWindowController splashMinWindowController = SplashMinWindowController.getInstance();
            // Runs whether or not a window was removed, so the controller is released on every
            // play finish.
            splashMinWindowController.release();
        }

        /**
         * 开屏最小化视频播放开始，物料播放开始时候
         */
        @Override
        public void onMinWindowStart() {
            AdLog.debug(TAG, "onMinWindowStart");
        }
    }
}
