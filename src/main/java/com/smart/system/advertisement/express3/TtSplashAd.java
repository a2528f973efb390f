/*
 * Loads a mediated splash ad into a given container, shows it as soon as it loads, and ends the
 * splash in one of two ways. When finishOnDismiss is true it starts the listener's close intent
 * and finishes the activity; when it is false it leaves the activity open and lets the ad move
 * into a small window. showSplashAd stores the activity, container, listener and config, destroys
 * any earlier ad and posts loadSplashAd to the container. splashListener and the load callback
 * send dismissal, skip, show failure and timeout into dismissSplash. SplashMinWindowListener,
 * registered by initMinWindow, gives the ad view to SplashMinWindowController when the SDK starts
 * the small window.
 */
package com.smart.system.advertisement.express3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.splash.TTSplashAd;
import com.bytedance.msdk.api.splash.TTSplashAdListener;
import com.bytedance.msdk.api.splash.TTSplashAdLoadCallback;
import com.bytedance.msdk.api.splash.TTSplashMinWindowListener;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.util.screen.ScreenUtils;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.lang.ref.SoftReference;

public class TtSplashAd extends AdProvider {

    private TTSplashAd splashAd;
    private static final String TAG = "k";

    private Activity activity;
    private boolean paused;
    private ViewGroup container;
    private String posId;
    private JJAdManager.LoadSplashListener loadListener;

    /**
     * Set after a successful load from the ad's network platform id; together with resumeFlag and
     * clicked it moves dismissal from onAdDismiss to onResume.
     */
    private boolean isPangleAd = false;
    private boolean clicked = false;
    /**
     * Set by onPause and never cleared, so it stays true for the rest of this instance.
     */
    private boolean resumeFlag = false;
    private AdConfigData config;
    /**
     * True: dismissal starts the next activity and finishes this one. False: the small window is
     * enabled and onDestroy destroys the ad.
     */
    private boolean finishOnDismiss = true;
    private SplashMinWindowListener minWindowListener;

    public TtSplashAd(Context context) {
    }

    /**
     * The ad is destroyed here only when finishOnDismiss is false.
     */
    @Override
    public void onDestroy() {
        if (!finishOnDismiss) {
            if (splashAd != null) {
                splashAd.destroy();
            }
        }
    }

    @Override
    public void onPause() {
        // Both flags are set together, so on the next onResume the first check already dismisses
        // the splash, for example when the user comes back from the page a click opened.
        resumeFlag = true;
        paused = true;
    }

    @Override
    public void onResume() {
        if (paused) {
            dismissSplash();
        }

        if (isPangleAd && resumeFlag && clicked) {
            dismissSplash();
        }
    }

    public void showSplashAd(Activity activity, String posId, AdConfigData config, ViewGroup container, JJAdManager.LoadSplashListener loadListener, boolean finishOnDismiss, AdPosition adPosition) {
        this.finishOnDismiss = finishOnDismiss;

        this.activity = activity;
        this.loadListener = loadListener;
        this.container = container;
        this.posId = posId;
        this.config = config;

        // The fields are assigned before the old ad is destroyed; the new ad is created later in
        // loadSplashAd.
        releaseAd();

        // Posting runs the load from the container's message queue rather than inside this call.
        container.post(new Runnable() {
            @Override
            public void run() {
                loadSplashAd(activity, posId, config, container, loadListener, adPosition);
            }
        });
    }

    private void loadSplashAd(Activity activity, String posId, AdConfigData config, ViewGroup container, JJAdManager.LoadSplashListener loadListener, AdPosition adPosition) {
        // The controller is marked inactive until the SDK calls onMinWindowStart on the listener.
        SplashMinWindowController.getInstance().setActive(false);

        splashAd = new TTSplashAd(activity, config.partnerPosId);
        splashAd.setTTAdSplashListener(splashListener);

        // A configured size above 0 is converted with DensityUtils.dp2px; a size of 0 or less
        // falls back to the full screen width or height.
        int width = adPosition.getWidth() > 0 ? DensityUtils.dp2px(activity, adPosition.getWidth()) : ScreenUtils.getScreenWidth(activity);
        int height = adPosition.getHeight() > 0 ? DensityUtils.dp2px(activity, adPosition.getHeight()) : ScreenUtils.getScreenHeight(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setImageAdSize(width, height)
                .build();

        // app_key is read from TTGROMORE_SPLASH_APPID and app_id from TTGROMORE_SPLASH_POSIID. A
        // missing entry or missing metaData throws, the catch leaves both strings empty,
        // pagleRequestInfos stays null, and the load goes ahead without it.
        String app_key = "";
        String app_id = "";
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getApplicationInfo().packageName, PackageManager.GET_META_DATA);
            Object mainProcessOnLineValue = applicationInfo.metaData.get("TTGROMORE_SPLASH_APPID");
            Object groAppIdValue = applicationInfo.metaData.get("TTGROMORE_SPLASH_POSIID");
            app_key = mainProcessOnLineValue.toString();
            app_id = groAppIdValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.debug(TAG, "app_key..." + "=" + e.getMessage());
        }
        AdLog.debug(TAG, "app_key..." + "=" + app_key);

        PangleNetworkRequestInfo pagleRequestInfos = null;
        if (!TextUtils.isEmpty(app_key) && !TextUtils.isEmpty(app_id)) {
            pagleRequestInfos = new PangleNetworkRequestInfo(app_key, app_id);
        }
        // The request is reported with type 3 before the load starts.
        AdReporter.reportRequest(activity,this.config, this.posId, 3);

        // AdConfigParser.splashTimeout is passed as the time limit; when it runs out,
        // onAdLoadTimeout fires instead of a success or a failure.
        splashAd.loadAd(adSlot, pagleRequestInfos, new TTSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadFail(AdError adError) {
                AdLog.debug(TAG, "load splash ad error : " + adError.code + ", " + adError.message);
                if (splashAd != null) {
                    AdLog.debug(TAG, "ad load infos: " + splashAd.getAdLoadInfoList());
                }
                // A failed load is reported and passed to the listener, but unlike a timeout it
                // does not call dismissSplash.
                AdReporter.reportLoadResult(activity, config, posId, false, adError.code, adError.message, getRequestCost());

                loadListener.onError("" + adError.code, adError.message);
            }

            @Override
            public void onSplashAdLoadSuccess() {
                if (splashAd != null) {
                    // showAd runs before initMinWindow, which needs the container to have a child
                    // by then; otherwise it returns without registering a listener.
                    splashAd.showAd(container);

                    AdReporter.reportLoadResult(activity, TtSplashAd.this.config, TtSplashAd.this.posId, true, 0, "success", getRequestCost());

                    loadListener.onAdLoaded();

                    initMinWindow(activity, splashAd, container);

                    // The platform id is compared with 6 to set isPangleAd.
                    isPangleAd = splashAd.getAdNetworkPlatformId() == 6;

                    AdLog.info(TAG, "adNetworkPlatformId: " + splashAd.getAdNetworkPlatformId() + "   adNetworkRitId："
                            + splashAd.getAdNetworkRitId() + "   preEcpm: " + splashAd.getPreEcpm());

                    if (splashAd != null) {
                        Log.d(TAG, "ad load infos: " + splashAd.getAdLoadInfoList());
                    }
                }
                AdLog.info(TAG, "load splash ad success ");
            }

            @Override
            public void onAdLoadTimeout() {
                AdLog.error(TAG, "开屏广告加载超时.......");
                if (splashAd != null) {
                    AdLog.debug(TAG, "ad load infos: " + splashAd.getAdLoadInfoList());
                }
                // A timeout dismisses the splash first, which may finish the activity, and only
                // then reports and notifies the listener.
                dismissSplash();
                AdReporter.reportLoadResult(activity, config, posId, false, 0, "timeout", getRequestCost());
                loadListener.onTimeout();

            }
        }, AdConfigParser.splashTimeout);
    }

    private void startMainActivity(Activity activity, JJAdManager.LoadSplashListener loadListener) {
        AdLog.debug(TAG, "startMainActivity");
        if (loadListener == null || activity == null) {
            return;
        }

        // The listener supplies the next screen; with a null intent nothing is started, but
        // dismissSplash still finishes the activity.
        Intent intent = loadListener.getSplashCloseIntent();
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    private void dismissSplash() {
        AdLog.debug(TAG, "isSupportSplashMinWindow" + SplashMinWindowController.getInstance().isSupported());
        // Whenever the ad and its view exist, the container's first child goes to showMinWindow,
        // whatever finishOnDismiss is.
        if (splashAd != null && container != null && container.getChildCount() > 0) {
            SplashMinWindowController.getInstance().showMinWindow(activity, splashAd, container.getChildAt(0), activity.getWindow().getDecorView());
        }

        if (activity != null) {
            // Only when finishOnDismiss is true does it start the next activity, clear the
            // container and finish.
            if (finishOnDismiss) {
                startMainActivity(activity, loadListener);
                container.removeAllViews();
                activity.finish();
            }
        }
    }

    /**
     * Set on the ad in loadSplashAd before loading, so show events report against the fields
     * stored by showSplashAd.
     */
    TTSplashAdListener splashListener = new TTSplashAdListener() {
        @Override
        public void onAdShow() {
            AdLog.debug(TAG, "onAdShow");
            AdReporter.markShowStart();
            AdReporter.reportExposure(activity, config, posId);
            loadListener.onADExposure();

        }

        @Override
        public void onAdShowFail(AdError adError) {
            AdLog.debug(TAG, "onAdShowFail");
            // A show failure reports close type 4 and dismisses without calling any method on the
            // listener.
            AdReporter.reportClose(activity, config, posId, 4);
            dismissSplash();

        }

        @Override
        public void onAdClicked() {
            clicked = true;
            AdLog.debug(TAG, "onAdClicked");
            AdReporter.reportClick(activity, config, posId);
            loadListener.onTTAdClick();
        }

        @Override
        public void onAdDismiss() {
            AdLog.debug(TAG, "onAdDismiss");
            // When isPangleAd, resumeFlag and clicked all hold, this returns with no close report
            // and no onADDismissed; the same check in onResume dismisses the splash instead.
            if (isPangleAd && resumeFlag && clicked) {
                return;
            }
            dismissSplash();
            AdReporter.reportClose(activity, config, posId, 1);
            loadListener.onADDismissed();
        }

        @Override
        public void onAdSkip() {
            AdLog.debug(TAG, "onAdSkip");
            dismissSplash();
            // A skip reports close type 2 and calls onAdSkip rather than onADDismissed.
            AdReporter.reportClose(activity, config, posId, 2);
            loadListener.onAdSkip();

        }
    };


    /**
     * Holds the activity and the small-window view through SoftReference. enabled is
     * !finishOnDismiss from initMinWindow; when it is false the listener only marks the controller
     * active.
     */
    public static class SplashMinWindowListener implements TTSplashMinWindowListener {
        private SoftReference<Activity> activityRef;
        private TTSplashAd splashAd;
        private View contentView;
        private SoftReference<View> minWindowRef;
        private boolean enabled = false;

        public SplashMinWindowListener(Activity activity, TTSplashAd ad, View contentView, boolean enabled) {
            this.activityRef = new SoftReference<>(activity);
            this.splashAd = ad;
            this.contentView = contentView;
            this.enabled = enabled;
        }

        @Override
        public void onMinWindowPlayFinish() {
            AdLog.debug(TAG, "onMinWindowPlayFinish");
            if (enabled) {
                if (minWindowRef != null && minWindowRef.get() != null) {
                    minWindowRef.get().setVisibility(View.GONE);
                    SplashMinWindowController.releaseView(minWindowRef.get());

                    minWindowRef = null;
                    splashAd = null;
                    contentView = null;
                }

                SplashMinWindowController.getInstance().reset();
            }
        }

        @Override
        public void onMinWindowStart() {
            AdLog.debug(TAG, "onMinWindowStart");
            // The controller is marked active whether or not the listener is enabled.
            SplashMinWindowController.getInstance().setActive(true);
            if (enabled) {
                showMinWindowView();
            }
        }

        private void showMinWindowView() {
            // Returns if the activity has been collected or onMinWindowPlayFinish has already
            // cleared the ad or view.
            if (activityRef.get() == null || splashAd == null || contentView == null) {
                return;
            }

            SplashMinWindowController controller = SplashMinWindowController.getInstance();
            // The activity's android.R.id.content is passed as both container arguments of
            // attachMinWindow.
            ViewGroup container = (ViewGroup) activityRef.get().findViewById(android.R.id.content);
            ViewGroup minWindowContainer = controller.attachMinWindow(splashAd, contentView, container, container, new SplashMinWindowController.MinWindowCallback() {
                @Override
                public void onMinWindowAnimationEnd() {
                    if (splashAd != null) {
                        // Once the animation ends, splashMinWindowAnimationFinish tells the SDK;
                        // the check skips this if play has already finished and splashAd was
                        // cleared.
                        splashAd.splashMinWindowAnimationFinish();
                    }
                }

                @Override
                public void onMinWindowAnimationProgress(int newHeight) {
                }

            });

            // Kept through a soft reference so that onMinWindowPlayFinish can hide and release the
            // window later.
            minWindowRef = new SoftReference<>(minWindowContainer);
        }
    }

    private void initMinWindow(Activity activity, TTSplashAd splashAd, ViewGroup container) {
        // Requires the ad view to be in the container already, because the container's first child
        // is the content handed to the small window.
        if (splashAd == null || container == null || container.getChildCount() <= 0) {
            return;
        }
        AdLog.debug(TAG, "initSplashMinWindowData");
        SplashMinWindowController.getInstance().init(activity);
        minWindowListener = new SplashMinWindowListener(activity, splashAd, container.getChildAt(0), !finishOnDismiss);
        splashAd.setMinWindowListener(minWindowListener);
    }


    /** Drops the ad of an earlier load before a new one starts. */
    private void releaseAd() {
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }
}
