/*
 * Fills the report for a landing click triggered by swiping past the last page, using the position
 * captured at that moment.
 */
package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

final class SplashLongAdPageReporter implements ReportBuilderCallback {
    final SplashLongAdPageChangeListener outer;
    final int position;

    SplashLongAdPageReporter(SplashLongAdPageChangeListener outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public void onBuildReport(SDKAdReportModel.Builder builder) {
        // Only the show type is set here, whereas the click reporters also set a boot-up order.
        builder.showType(SplashLongAdRenderer.getShowType(outer.feedAd, position));
    }
}
