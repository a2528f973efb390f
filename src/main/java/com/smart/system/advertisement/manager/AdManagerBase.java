/*
 * Base class for the vendor ad managers. Every load and preload method has a default that fails at
 * once. It reports error code "0" with UNSUPPORTED through the listener that kind of ad uses, so a
 * subclass only overrides the ad kinds its vendor serves. The lifecycle hooks (pause, resume,
 * destroy, window focus, splash eye) do nothing by default. The notify helpers put the null checks
 * and the listener call for each ad kind in one place, so subclasses can report their own failures
 * the same way.
 */
package com.smart.system.advertisement.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;

/**
 * The manager of one ad source (a vendor SDK). Each kind of ad that a manager does not serve
 * fails at once through its listener, so the task moves on to the next source.
 */
public abstract class AdManagerBase {
    /**
     * Failure message sent for any ad kind the subclass does not override.
     */
    public static final String UNSUPPORTED = "unsupported ad type";
    /** The app's name, which some vendor SDKs take at init; set by AdManagerFactory. */
    protected String appName = "";

    public void init(Context context, AdConfigData config) {
    }

    public void loadBannerAd(Context context, String posId, AdConfigData config, JJAdManager.AdDisplayListener listener, AdPosition adPosition) {
        // Reports a failure through the display listener, passing the config so the caller knows
        // which source failed.
        notifyBannerFailed(listener, UNSUPPORTED, config);
    }

    public void preLoadBannerAd(Context context, AdRequest request, int retryTimes) {
        // A preload reports through the request's own listener, with success false and the
        // request's config.
        if (request.getDisplayListener() != null) {
            request.getDisplayListener().onAdFinished(false, request.getAdConfigData(), "0", UNSUPPORTED);
        }
    }

    public void loadFeedAd(Context context, String posId, AdConfigData config, int count, boolean hasVideo, JJAdManager.AdLoadListener listener, AdPosition adPosition) {
        // A feed failure is an onAdsLoaded call with a null ad list, not a separate error
        // callback.
        notifyFeedFailed(listener, UNSUPPORTED, config);
    }

    public void preLoadFeedAd(Context context, AdRequest request, int retryTimes) {
        if (request.getLoadListener() != null) {
            request.getLoadListener().onAdResult(false, request.getAdConfigData(), "0", UNSUPPORTED);
        }
    }

    public void loadInterstitialAd(Context context, String posId, AdConfigData config, JJAdManager.AdDisplayListener listener, AdPosition adPosition) {
        notifyInterstitialFailed(listener, UNSUPPORTED, config);
    }

    public void preLoadInterstitialAd(Context context, AdRequest request, int retryTimes) {
        // An interstitial preload fails through the banner preload path, on the request's display
        // listener.
        preLoadBannerAd(context, request, retryTimes);
    }

    public void loadDrawAd(Context context, String posId, AdConfigData config, int count, JJAdManager.DrawAdEventListener listener, AdPosition adPosition) {
        notifyDrawFailed(listener, UNSUPPORTED, config);
    }

    public void preLoadDrawAd(Context context, AdRequest request, int retryTimes) {
        if (request.getDrawListener() != null) {
            request.getDrawListener().preLoadedAd(false, request.getAdConfigData(), "0", UNSUPPORTED);
        }
    }

    public void loadSplashAd(Activity activity, String posId, ViewGroup container, AdConfigData config, JJAdManager.LoadSplashListener listener, boolean finishOnJump, AdPosition adPosition) {
        // Splash failures carry no config; the activity is passed on but the default does not use
        // it.
        notifySplashFailed(activity, listener, UNSUPPORTED);
    }

    public void showSplashEye(Activity activity, AdConfigData config) {
    }

    public void loadRewardAd(Context context, String posId, AdConfigData config, JJAdManager.AdInteractionListener listener, boolean show) {
        notifyRewardFailed(listener, UNSUPPORTED, config);
    }

    public void pause(String posId) {
    }

    public void resume(String posId) {
    }

    public void destroy(String posId) {
    }

    public void onWindowFocusChanged(boolean hasFocus, String posId) {
    }

    /** A source entry is usable when it names the partner's app and position. */
    protected boolean isConfigValid(AdConfigData config) {
        // Both partner ids must be non-empty; a null config or a config missing either id is
        // rejected.
        return config != null && !TextUtils.isEmpty(config.partnerAppId) && !TextUtils.isEmpty(config.partnerPosId);
    }

    protected void notifyBannerFailed(JJAdManager.AdDisplayListener listener, String msg, AdConfigData config) {
        if (listener != null) {
            listener.onAdFailed(config, "0", msg);
        }
    }

    protected void notifyInterstitialFailed(JJAdManager.AdDisplayListener listener, String msg, AdConfigData config) {
        // Interstitials report through the same display listener callback as banners.
        notifyBannerFailed(listener, msg, config);
    }

    protected void notifyFeedFailed(JJAdManager.AdLoadListener listener, String msg, AdConfigData config) {
        if (listener != null) {
            listener.onAdsLoaded(null, config, "0", msg);
        }
    }

    protected void notifyDrawFailed(JJAdManager.DrawAdEventListener listener, String msg, AdConfigData config) {
        if (listener != null) {
            listener.onError(config, "0", msg);
        }
    }

    protected void notifySplashFailed(Activity activity, JJAdManager.LoadSplashListener listener, String msg) {
        if (listener != null) {
            listener.onError("0", msg);
        }
    }

    protected void notifyRewardFailed(JJAdManager.AdInteractionListener listener, String msg, AdConfigData config) {
        if (listener != null) {
            // Reward failures use an int code 0, unlike the string "0" of the other kinds.
            listener.onAdError(0, msg, config);
        }
    }
}
