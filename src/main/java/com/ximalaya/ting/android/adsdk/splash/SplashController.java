package com.ximalaya.ting.android.adsdk.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

/**
 * Host-side contract that a splash component uses to drive progress, overlays, skip and timer
 * state, and the lifecycle.
 */
public interface SplashController {
    void onStart();

    /**
     * The value is in px: the vertical space left below the ad image.
     */
    void updateProgress(int progressValue);

    void addOverlayView(View view);

    void showPositionAnimation(AdDownUpPositionModel adPositionModel, boolean enable, ReportBuilderCallback builderCallback);

    void onAdLoaded(FeedAd adModel, SplashAdState splashAdState);

    void changeColor(String hexColor);

    void setSkippable(boolean skippable);

    void setTimeLeft(int timeLeft);

    void setInteractionEnabled(boolean enable);

    boolean isAdShowing();

    void onEnd();

    void hideAd();

    IFragmentManager getFragmentManager();

    Activity getActivity();

    void onResume();

    int[] getLocation();

    void onPause();

    void onStop();

    void onDestroy();

    ViewGroup getRootLayout();

    ViewGroup getContainer();

}
