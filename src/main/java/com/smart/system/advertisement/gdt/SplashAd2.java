/*
 * Shows a GDT splash ad in a given container. Once the ad is dismissed and the Activity is in the
 * foreground, it starts the listener's close Intent and can finish the Activity. loadSplashAd
 * stores the Activity, listener and start time, reports the request, then creates the SplashAD,
 * whose callbacks report to AdReporter and forward to the listener, and calls fetchAndShowIn. The
 * resumed flag, shared by onPause, onResume and finishSplash, makes the exit happen on whichever
 * comes second: dismissal or the Activity being in the foreground. Load failures are held back so
 * the splash stays up at least minShowTime milliseconds.
 */
package com.smart.system.advertisement.gdt;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 广点通开屏广告请求
 *
 */
public class SplashAd2 extends AdProvider {
    private JJAdManager.LoadSplashListener listener;
    private SplashAD splashAd;
    private Activity activity;
    /**
     * Minimum time in milliseconds between loadSplashAd and the listener's onError callback.
     */
    private int minShowTime = 2000;
    /**
     * Wall-clock time of the last loadSplashAd call, used only for the onError delay.
     */
    private long startTime = 0;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True after onResume with no onPause since, or after a dismissal that arrived while paused;
     * finishSplash only exits when it is already true.
     */
    private boolean resumed = false;
    private boolean finishAfterAd = true;   //广告展示后是否需要finish

    /**
     * If resumed is true, this launches the close Intent and finishes the Activity when
     * finishAfterAd is set; otherwise it only sets resumed so the next onResume finishes the exit.
     * Example: the user taps the ad, onPause clears the flag, the ad is dismissed and this sets
     * it; back in the app, onResume sees true and calls this again, which now launches.
     */
    private void finishSplash() {
        if (resumed) {
            launchCloseIntent(activity, listener);
            if (activity != null && finishAfterAd) {
                activity.finish();
            }
        } else {
            resumed = true;
        }
    }

    /**
     * Each call clears the container and overwrites the stored Activity, listener, finish flag and
     * start time.
     */
    public void loadSplashAd(final Activity activity, String sceneId, ViewGroup parent,
                  final AdConfigData configData, JJAdManager.LoadSplashListener listener,
                  boolean finishAfterAd) {
        AdLog.debug("GDTSplashAd", "fetchSplashAD appid= " + configData.getPartnerAppId() + ", posid= " + configData
                .getPartnerPosId());
        this.finishAfterAd = finishAfterAd;
        this.activity = activity;
        this.listener = listener;
        this.startTime = System.currentTimeMillis();
        markRequestStart();
        AdReporter.reportRequest(activity, configData, sceneId, 3);
        // Empties the container before the SDK shows the ad in it.
        parent.removeAllViews();
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("tag_s1", "value_s1");
        extras.put("tag_s2", "value_s2");

        splashAd = new SplashAD(activity, configData.getPartnerPosId(), new SplashADListener() {
            @Override
            public void onADPresent() {
                AdLog.debug("GDTSplashAd", "onADPresent");
                AdReporter.markShowStart();
            }

            @Override
            public void onADClicked() {
                // getExt may be null, in which case an empty string is logged.
                AdLog.debug("GDTSplashAd", "onADClicked clickUrl: " + (splashAd.getExt() != null ? splashAd.getExt().get
                    ("clickUrl") : ""));
                AdReporter.reportClick(activity, configData, sceneId);
                listener.onAdClick();
            }

            /**
             * 倒计时回调，返回广告还将被展示的剩余时间。
             * 通过这个接口，开发者可以自行决定是否显示倒计时提示，或者还剩几秒的时候显示倒计时
             *
             * @param millisUntilFinished 剩余的毫秒数
             */
            @Override
            public void onADTick(long millisUntilFinished) {
                AdLog.debug("GDTSplashAd", "onADTick " + millisUntilFinished + "ms");
            }

            // The failure is reported at once, but the listener's onError is posted to the main
            // thread after the rest of minShowTime: failing 500 ms after loadSplashAd delays it
            // 1500 ms, while failing after 2500 ms posts it with no delay.
            @Override
            public void onNoAD(AdError adError) {
                AdLog.debug("GDTSplashAd", String.format("onNoAD, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError
                    .getErrorMsg()));
                AdReporter.reportLoadResult(activity, configData, sceneId, false, adError.getErrorCode(), adError.getErrorMsg(),
                        getRequestCost());

                // 保证开屏至少展示 minShowTime 毫秒后再回调错误
                long delay = 0;
                long elapsedTime = System.currentTimeMillis() - startTime;
                if (elapsedTime > minShowTime) {
                    delay = 0;
                } else {
                    delay = minShowTime - elapsedTime;
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(adError.getErrorCode() + "", adError.getErrorMsg());
                    }
                }, delay);
            }

            @Override
            public void onADExposure() {
                AdLog.debug("GDTSplashAd", "onADExposure");
                AdReporter.reportExposure(activity, configData, sceneId);
                listener.onADExposure();
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                AdLog.debug("GDTSplashAd", "onADLoaded");
                AdReporter.reportLoadResult(activity, configData, sceneId, true, 0, "success", getRequestCost());
                listener.onAdLoaded();
            }

            // Reports the close, notifies the listener, then lets finishSplash decide whether to
            // exit now or wait for onResume.
            @Override
            public void onADDismissed() {
                AdLog.debug("GDTSplashAd", "onADDismissed");
                AdReporter.reportClose(activity, configData, sceneId, 1);
                listener.onADDismissed();
                finishSplash();
            }
        }, 4 * 1000);
        markRequestStart();

        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setLoginAppId("testAppId");  // 登录的测试APPId
        loadAdParams.setLoginOpenid("testOpenId");  // 登录用户的测试openId
        loadAdParams.setUin("testUin");  // 登录用户的测试Uin
        splashAd.setLoadAdParams(loadAdParams);
        // fetchAndShowIn loads the ad and shows it in parent in one step, after the load
        // parameters are attached.
        splashAd.fetchAndShowIn(parent);
    }

    /**
     * Clearing resumed makes a dismissal that arrives while in the background wait for the next
     * onResume.
     */
    @Override
    public void onPause() {
        AdLog.debug("GDTSplashAd", "onPause ->");
        resumed = false;
    }

    /**
     * Drops the SDK and listener references; the stored Activity is kept.
     */
    @Override
    public void onDestroy() {
        AdLog.debug("GDTSplashAd", "onDestroy ->");
        splashAd = null;
        listener = null;
    }

    /**
     * Completes a pending exit only when resumed is already true; on the first resume after
     * loading it is false, so this only sets the flag.
     */
    @Override
    public void onResume() {
        AdLog.debug("GDTSplashAd", "onResume ->");

        if (resumed) {
            finishSplash();
        }
        resumed = true;
    }

    /**
     * 开屏关闭后启动监听器提供的跳转页面
     *
     * @param listener
     */
    private void launchCloseIntent(Activity activity, JJAdManager.LoadSplashListener listener) {
        // Nothing starts when the listener or Activity is null, as after onDestroy, or when the
        // listener returns no Intent.
        if (listener == null || activity == null) {
            return;
        }

        Intent intent = listener.getSplashCloseIntent();
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
