/*
 * Contract between splash components and the host that shows them. ForwardingSplashController
 * implements it by forwarding to another SplashController. BaseSplashAdComponent calls onStart
 * once its view is visible, onAdLoaded through forwardAdState, and setLogoAreaHeight after sizing
 * the ad image.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

public interface SplashController {
    void onStart();

    /**
     * Value in pixels for the area below the image. BaseSplashAdComponent passes 0, the bottom bar
     * height, a bottom margin, or a height capped at 240 dp.
     */
    void setLogoAreaHeight(int heightPx);

    void interceptTouchesOver(View overlayView);

    void handleClick(AdDownUpPositionModel adPositionModel, boolean downUp, ReportBuilderCallback builderCallback);

    void onAdLoaded(FeedAd adModel, SplashAdState splashAdState);

    void openHybridPage(String url);

    void setSkippable(boolean skippable);

    void setSlideDistance(int distance);

    void setMarkViewsVisible(boolean visible);

    boolean isAdShowing();

    void restartAdCountDown();

    void hideAd();

    IFragmentManager getFragmentManager();

    Activity getActivity();

    void skipAd();

    int[] getUnitZoomRect();

    void notifyUnitedAnimationBegin();

    void notifyUnitedAnimationEnd();

    void releaseViews();

    ViewGroup getRootLayout();

    ViewGroup getContainer();

}
