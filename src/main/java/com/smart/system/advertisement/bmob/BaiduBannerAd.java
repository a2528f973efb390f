/*
 * Shows a Baidu banner ad. Each showBannerView call first checks the host activity, then builds a
 * fresh BaiduAdView container and replaces any earlier SDK AdView with a new one for the
 * configured partner position id. It wires the AdView's callbacks to AdReporter and to the
 * caller's AdDisplayListener. onAdsLoaded then sizes the AdView from the AdPosition, puts it in
 * the container and hands the container to the listener straight away, without waiting for
 * onAdReady. The adView and bannerContainer fields hold only the latest call's views, and the
 * anonymous callbacks read those fields rather than captured copies.
 */
package com.smart.system.advertisement.bmob;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.AdViewListener;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.baidu.view.BaiduAdView;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import org.json.JSONObject;

public class BaiduBannerAd extends AdProvider {
    /**
     * SDK banner from the latest showBannerView call; it is replaced on each call and destroyed by
     * onDestroy or when the user closes the ad.
     */
    private AdView adView;
    /**
     * Container handed to the listener; a new one is built on every call, and the callbacks read
     * this field, so they see the newest container.
     */
    private BaiduAdView bannerContainer;

    @Override
    public void onPause() {
        AdLog.debug("BMobBannerAd", "onPause ->");
    }

    @Override
    public void onResume() {
        AdLog.debug("BMobBannerAd", "onResume ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug("BMobBannerAd", "onDestroy ->");
        // The view is destroyed but the field keeps it; the next showBannerView destroys whatever
        // the field still holds before creating a new view.
        if(adView != null){
            adView.destroy();
        }
    }

    /**
     * adConfig and position must be non-null, because partnerPosId and the position size are read
     * without checks; listener may be null, since each use of it is checked.
     */
    public void showBannerView(final Context context, String entry, final AdConfigData adConfig, final JJAdManager.AdDisplayListener listener, AdPosition position) {
        AdLog.debug("BMobBannerAd", "showBannerView ->");
        // When the activity is already destroyed the listener gets onAdFailed and the method
        // returns without building the banner.
        if(context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity) context)) {
                if (listener != null) {
                    listener.onAdFailed(adConfig, "0", "isDestory");
                }
                return;
            }
        }


        bannerContainer = new BaiduAdView(context, adConfig, entry);

        // Marks the request start before the AdView is created; onAdReady and onAdFailed pass
        // getRequestCost() to their load reports.
        markRequestStart();

        // One SDK view is kept per provider, so the previous one is destroyed before the new one
        // is created for this request.
        if(this.adView != null){
            this.adView.destroy();
            this.adView = null;
        }
        AdLog.debug("BMobBannerAd", "create adview.");
        adView = new AdView(context, adConfig.partnerPosId);
        if(adView == null){
            AdLog.debug("BMobBannerAd", "mAdView is null.");
            if(listener != null) {
                listener.onAdFailed(adConfig, "0", "ad view is null");
            }
            return;
        }
        adView.setListener(new AdViewListener() {
            @Override
            public void onAdSwitch() {
                AdLog.debug("BMobBannerAd", "onAdSwitch ->");
            }

            @Override
            public void onAdShow(JSONObject jsonObject) {
                AdLog.debug("BMobBannerAd", "onAdShow ->" + jsonObject.toString());
                AdReporter.reportExposure(context, adConfig, entry);
                if(listener != null){
                    listener.onAdExposure();
                }
            }

            @Override
            public void onAdReady(AdView adView) {
                // The parameter here shadows the field of the same name.
                AdLog.debug("BMobBannerAd", "onAdReady -> adView= " + adView + "w=" + adView.getWidth());
                AdReporter.reportLoadResult(context, adConfig, entry, true, "0", "success", getRequestCost());
                if(listener != null) {
                    // onAdsLoaded hands the container out with paused false; this second hand-out,
                    // once the SDK reports a ready ad, marks it true.
                    bannerContainer.paused = true;
                    listener.onAdLoaded(bannerContainer);
                }
            }

            @Override
            public void onAdFailed(String reason) {
                AdLog.debug("BMobBannerAd", "onAdFailed -> reason= " + reason);
                AdReporter.reportLoadResult(context, adConfig, entry, false, 0, reason, getRequestCost());
                if(listener != null) {
                    listener.onAdFailed(adConfig, "0", reason);
                }
            }

            @Override
            public void onAdClick(JSONObject jsonObject) {
                AdLog.debug("BMobBannerAd", "onAdClick -> " + jsonObject.toString());
                AdReporter.reportClick(context, adConfig, entry);
                if(listener != null){
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdClose(JSONObject jsonObject) {
                AdLog.debug("BMobBannerAd", "onAdClose -> " + jsonObject);
                AdReporter.reportClose(context, adConfig, entry);
                if(listener != null){
                    listener.onAdDismissed();
                }

                // This is the field, not a parameter, so after a close the next onDestroy has
                // nothing to destroy and a later showBannerView builds a new view.
                if(adView != null){
                    adView.destroy();
                    adView = null;
                }
            }
        });
        // Runs right after the listener is set, so a non-null listener gets onAdLoaded from here
        // first and again when onAdReady fires.
        onAdsLoaded(context,listener,position);
        AdLog.debug("BMobBannerAd", "showBannerView -> end");
    }

    /**
     * Relies on showBannerView having set both adView and bannerContainer; it sizes the AdView,
     * makes it the container's only child and hands the container to the listener.
     */
    private void onAdsLoaded(Context context,final JJAdManager.AdDisplayListener listener, AdPosition position) {
        AdLog.debug("BMobBannerAd", "render mAdView= " + adView);
        AdLog.debug("BMobBannerAd", "render count= " + bannerContainer.getChildCount());
        // Clears any children and detaches the container from a parent, so the AdView can be added
        // as its one child.
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
            bannerContainer.removeView(adView);
        }

        if (bannerContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            AdLog.debug("BMobBannerAd", "remove old view");
        }
        // Without a configured size, use the shorter screen side and a 3:2 ratio
        int w = DensityUtils.dp2px(context, position.getWidth()) != 0 ? DensityUtils.dp2px(context, position.getWidth()) : getMinWidth(context);
        // With width and height both 0 on a 1080 by 2340 px screen, w is 1080 and h is 1080 * 2 /
        // 3 = 720; if width resolves to 900 px and height to 0, h is 600.
        int h = DensityUtils.dp2px(context, position.getHeight()) != 0 ? DensityUtils.dp2px(context, position.getHeight()) : w * 2 / 3;
        AdLog.debug("BMobBannerAd", "render end w= " + w+ "h=" + h);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        bannerContainer.removeAllViews();
        bannerContainer.removeView(adView);
        bannerContainer.paused = false;
        if (bannerContainer.getParent() != null && bannerContainer.getParent() instanceof ViewGroup) {
            ViewParent parent = bannerContainer.getParent();
            ((ViewGroup)parent).removeAllViews();
            AdLog.debug("BMobBannerAd", "remove old views");
        }
        // The AdView gets a fixed w by h layout inside the container.
        bannerContainer.addView(adView, lp);
        AdLog.debug("BMobBannerAd", "render end11111 w= " + w + "h=" + h);

        if(listener != null){
            listener.onAdLoaded(bannerContainer);
        }
        AdLog.debug("BMobBannerAd", "render end count= " + bannerContainer.getChildCount());

    }

    /**
     * Taking the shorter side keeps the default width within the screen in either orientation.
     */
    private int getMinWidth(Context context) {
        int minWidth = Math.min(ScreenUtils.getScreenWidth(context),ScreenUtils.getScreenHeight(context));
        AdLog.debug("BMobBannerAd", "min width = "+ minWidth);
        return minWidth;
    }
}
