/*
 * Fills an item-click report with the show type and boot-up order of the page index captured when
 * the click happened.
 */
package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

final class SplashLongAdItemClickReporter implements ReportBuilderCallback {
    final SplashLongAdEventListener outer;
    final int index;

    SplashLongAdItemClickReporter(SplashLongAdEventListener outer, int index) {
        this.outer = outer;
        this.index = index;
    }

    @Override
    public void onBuildReport(SDKAdReportModel.Builder builder) {
        builder.showType(SplashLongAdRenderer.getShowType(outer.feedAd, index));
        // The boot-up order is the page index in the sorted bootUps list, not the entry's own
        // order field.
        builder.bootUpOrder(index);
    }
}
