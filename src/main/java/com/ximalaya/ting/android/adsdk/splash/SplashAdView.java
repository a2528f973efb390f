package com.ximalaya.ting.android.adsdk.splash;

import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

/**
 * The splash ad as seen by its jump-hint views: it attaches them, handles their clicks and drives
 * the splash countdown.
 */
public interface SplashAdView {
    void attachView(View container, ViewGroup.LayoutParams lp, boolean reportClick, View reportClickAnchor);

    void handleClick(ReportBuilderCallback builderCallback);

    void recordClickOnly(ReportBuilderCallback builderCallback);

    void finishByTimeOver();

    void restartSplashCountDown();

    boolean isSplashCountDownDone();

    boolean isReady();

    void cancelSplashCountDown();

    void setShakeSpeed(int speed);
}
