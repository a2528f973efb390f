package com.ximalaya.ting.android.adsdk.splash;

import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

/**
 * A splash ad view that can be attached, bound to ad data, shown and released.
 */
public interface SplashAdView {
    void attachView(View container, ViewGroup.LayoutParams lp, boolean isParallelAdd, View rootView);

    /**
     * 绑定广告数据。
     */
    void bindAdData(ReportBuilderCallback builderCallback);

    void unbindAdData(ReportBuilderCallback builderCallback);

    void show();

    void hide();

    boolean isShown();

    boolean isReady();

    void release();

    /**
     * 设置进度
     */
    void setProgress(int leftTime);
}
