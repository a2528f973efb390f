package com.smart.system.advertisement.sigmob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.Splash.WindSplashAdRequest;
import com.sigmob.windad.WindAdError;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

public class SigmobSplashView extends AdProvider {
    private static final String TAG = "a";

    private ViewGroup container;

    private Activity activity;
    private JJAdManager.LoadSplashListener splashListener;
    private String posId;
    private AdConfigData adConfig;
    private WindSplashAD splashAd;

    private boolean forceGoMain = false;
    private boolean unresponsive = false;
    private boolean disableAutoHide = true;
    private boolean autoShow = true;
    public boolean resumed = false;


    public SigmobSplashView(Context context) {
    }


    /**
     * The first call only marks resumed; the main activity is started only when resumed was
     * already set. This happens either on close while the activity is in the foreground, or on
     * onResume after a pause.
     */
    private void finishSplash() {
        if (resumed) {
            startMainActivity(activity,splashListener);
        } else {
            resumed = true;
        }
        // The splash activity is finished only when the caller controls hiding, so in auto-hide
        // mode the SDK handles dismissal.
        if (activity != null && disableAutoHide) {
            activity.finish();
        }
    }
    /**
     * The stored fields are overwritten on every call, so a reused instance always serves the most
     * recent request and listener.
     */
    public void loadSplashAd(Activity activity2, String s, AdConfigData adConfigData, ViewGroup viewGroup, JJAdManager.LoadSplashListener loadSplashListener, boolean isDisableAutoHideAd) {
        AdLog.d(TAG, "loadSplashAd ->" + AdConfigParser.spotCount);
        disableAutoHide = isDisableAutoHideAd;
        activity = activity2;
        container = viewGroup;
        splashListener = loadSplashListener;
        posId = s;
        adConfig = adConfigData;
        //创建开屏请求对象
        markLoadStart();
        final WindSplashAdRequest wsar = new WindSplashAdRequest(adConfigData.partnerPosId, null, null);
        if(isDisableAutoHideAd) {
            //设置为true时手动控制广告页的关闭
            wsar.setDisableAutoHideAd(true);
        }else {
            wsar.setDisableAutoHideAd(false);
        }
        //设置广告延时加载时间
        wsar.setFetchDelay(AdConfigParser.spotCount);
        // The callbacks report through loadSplashListener captured from this call, not through the
        // splashListener field, so they keep firing after onDestroy clears the field.
        splashAd = new WindSplashAD(activity2, wsar, new WindSplashADListener() {
            @Override
            public void onSplashAdSuccessPresent() {

                AdLog.d(TAG, "onSplashAdSuccessPresent");
                AdReporter.markShown();
                AdReporter.reportExposure(activity2, adConfig, posId);
                loadSplashListener.onADExposure();
            }

            @Override
            public void onSplashAdSuccessLoad() {
                AdLog.d(TAG, "onSplashAdSuccessLoad" + splashAd.isReady());
                // With autoShow set, loadAdAndShow already displays the ad, so only the manual
                // path needs to show it and report the load result.
                if (autoShow) {

                } else {
                    if (splashAd.isReady()) {
                        AdReporter.reportLoadResult(activity2, adConfig, posId, true, 0, "success", getLoadCost());
                        splashAd.showAd(null);
                    }
                }

            }

            @Override
            public void onSplashAdFailToLoad(WindAdError windAdError, String s) {
                AdLog.d(TAG, "onSplashAdFailToLoad: " + windAdError + " s: " + s);
                AdReporter.reportLoadResult(activity2, adConfig, posId, false, windAdError.getErrorCode(), windAdError.getMessage(), getLoadCost());

                loadSplashListener.onError("" + windAdError.getErrorCode(), windAdError.getMessage());
            }

            @Override
            public void onSplashAdClicked() {
                AdLog.d(TAG, "onSplashAdClicked: ");
                AdReporter.reportClick(activity2, adConfig, posId);

                loadSplashListener.onAdClick();

            }

            @Override
            public void onSplashClosed() {
                AdLog.d(TAG, "onSplashClosed: ");
                // finishSplash runs before the close is reported, so navigation is decided first.
                finishSplash();
                AdReporter.reportClose(activity2, adConfig, posId, 1);

                loadSplashListener.onADDismissed();
            }
        });
        if (autoShow) {
            splashAd.loadAdAndShow(null);
        }
    }

    /**
     * A pause clears resumed, so a close that arrives while the app is in the background defers
     * navigation until onResume.
     */
    @Override
    public void onPause() {
        AdLog.d(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        forceGoMain = true;
        unresponsive = true;
        resumed = false;
        AdLog.d(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
    }

    @Override
    public void onDestroy() {
        AdLog.d(TAG, "onDestroy -->");
        unresponsive = false;
        if (splashListener != null) {
            splashListener = null;
        }

        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    private void startMainActivity(Activity activity, final JJAdManager.LoadSplashListener loadSplashListener) {
        AdLog.d(TAG, "startMainActivity");
        if (loadSplashListener != null && activity != null) {

            final Intent ttIntent = loadSplashListener.getSplashCloseIntent();

            if (ttIntent != null) {
                activity.startActivity(ttIntent);
            }
        }
    }




    /**
     * Finishes the splash only on a second resume, meaning the user came back after leaving; the
     * first resume just arms the flag.
     */
    @Override
    public void onResume() {
        AdLog.d(TAG, String.format("onResume --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        if (resumed) {
            finishSplash();
        }
        resumed = true;
    }
}
