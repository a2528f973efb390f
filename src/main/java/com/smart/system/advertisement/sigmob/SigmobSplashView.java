/*
 * Loads and shows a Sigmob splash ad and, once it closes, hands over to the screen given by the
 * listener's close intent. loadSplashAd stores the activity, container and listener, then builds a
 * WindSplashAdRequest with the shared timeout and the auto-hide choice. It starts a load that
 * shows the ad once ready. The SDK callbacks report exposure, clicks, failures and closes to
 * AdReporter and to the LoadSplashListener. Leaving the splash is coordinated among
 * onSplashClosed, onPause and onResume through the resumed flag, which onPause clears.
 */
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
    /**
     * Shared by finishSplash, onPause and onResume. It is false at first and after onPause, and
     * true after the first close or resume.
     */
    public boolean resumed = false;


    /**
     * The context argument is not stored. The activity used later is the one passed to
     * loadSplashAd.
     */
    public SigmobSplashView(Context context) {
    }


    /**
     * The first call only marks resumed; the main activity is started and the splash finished
     * only when resumed was already set. This happens either on close while the activity is in
     * the foreground, or on onResume after a pause.
     */
    private void finishSplash() {
        // Example: a close arrives while resumed is false, so it only sets the flag; the next
        // onResume sees true, calls back in, and now starts the close intent. If onResume ran
        // before the close, the close starts it directly.
        if (resumed) {
            startMainActivity(activity,splashListener);
        } else {
            resumed = true;
            return;
        }
        // The splash activity is finished only when manual hiding was requested. With auto hide,
        // it stays open after the close intent starts.
        if (activity != null && disableAutoHide) {
            activity.finish();
        }
    }
    public void loadSplashAd(Activity activity2, String adPosId, AdConfigData adConfigData, ViewGroup viewGroup, JJAdManager.LoadSplashListener loadSplashListener, boolean isDisableAutoHideAd) {
        AdLog.debug(TAG, "loadSplashAd ->" + AdConfigParser.splashTimeout);
        disableAutoHide = isDisableAutoHideAd;
        activity = activity2;
        container = viewGroup;
        splashListener = loadSplashListener;
        posId = adPosId;
        adConfig = adConfigData;
        //创建开屏请求对象
        markRequestStart();
        final WindSplashAdRequest wsar = new WindSplashAdRequest(adConfigData.partnerPosId, null, null);
        if(isDisableAutoHideAd) {
            //设置为true时手动控制广告页的关闭
            wsar.setDisableAutoHideAd(true);
        }else {
            wsar.setDisableAutoHideAd(false);
        }
        //设置广告延时加载时间
        wsar.setFetchDelay(AdConfigParser.splashTimeout);
        splashAd = new WindSplashAD(activity2, wsar, new WindSplashADListener() {
            @Override
            public void onSplashAdSuccessPresent() {

                AdLog.debug(TAG, "onSplashAdSuccessPresent");
                // Exposure is reported when the ad is actually presented, not when it finishes
                // loading.
                AdReporter.markShowStart();
                AdReporter.reportExposure(activity2, adConfig, posId);
                loadSplashListener.onADExposure();
            }

            @Override
            public void onSplashAdSuccessLoad() {
                AdLog.debug(TAG, "onSplashAdSuccessLoad" + splashAd.isReady());
                // With autoShow, loadAdAndShow already displays the ad, so nothing happens here.
                // Only the manual branch reports a successful load result.
                if (autoShow) {

                } else {
                    if (splashAd.isReady()) {
                        AdReporter.reportLoadResult(activity2, adConfig, posId, true, 0, "success", getRequestCost());
                        splashAd.showAd(null);
                    }
                }

            }

            @Override
            public void onSplashAdFailToLoad(WindAdError windAdError, String s) {
                AdLog.debug(TAG, "onSplashAdFailToLoad: " + windAdError + " s: " + s);
                // The listener receives the error code as a string built by concatenation; for
                // example, code 5 becomes "5".
                AdReporter.reportLoadResult(activity2, adConfig, posId, false, windAdError.getErrorCode(), windAdError.getMessage(), getRequestCost());

                loadSplashListener.onError("" + windAdError.getErrorCode(), windAdError.getMessage());
            }

            @Override
            public void onSplashAdClicked() {
                AdLog.debug(TAG, "onSplashAdClicked: ");
                AdReporter.reportClick(activity2, adConfig, posId);

                loadSplashListener.onAdClick();

            }

            @Override
            public void onSplashClosed() {
                AdLog.debug(TAG, "onSplashClosed: ");
                // finishSplash runs before the close is reported and onADDismissed is called, so
                // any navigation starts first.
                finishSplash();
                AdReporter.reportClose(activity2, adConfig, posId, 1);

                loadSplashListener.onADDismissed();
            }
        });
        // autoShow is initialized true and not changed in this class, so the request loads and
        // shows in a single call.
        if (autoShow) {
            splashAd.loadAdAndShow(null);
        }
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        // Clearing resumed means the next onResume only sets the flag again instead of leaving the
        // splash.
        forceGoMain = true;
        unresponsive = true;
        resumed = false;
        AdLog.debug(TAG, String.format("onPause --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy -->");
        // Dropping the listener also disables startMainActivity, which checks it for null, so a
        // close after destroy no longer starts the next screen.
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
        AdLog.debug(TAG, "startMainActivity");
        // Navigation needs both a listener and an activity, and the listener supplies the target.
        // A null close intent means nothing is started.
        if (loadSplashListener != null && activity != null) {

            final Intent closeIntent = loadSplashListener.getSplashCloseIntent();

            if (closeIntent != null) {
                activity.startActivity(closeIntent);
            }
        }
    }




    @Override
    public void onResume() {
        AdLog.debug(TAG, String.format("onResume --> mForceGoMain= %b, mUnresponsive= %b", forceGoMain, unresponsive));
        // A resume that finds resumed already true, for example set by an earlier close, completes
        // the exit. Otherwise this call only sets the flag.
        if (resumed) {
            finishSplash();
        }
        resumed = true;
    }
}
