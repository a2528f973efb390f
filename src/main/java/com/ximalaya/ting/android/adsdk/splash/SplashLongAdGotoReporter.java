/*
 * Fills a goto-click report with the show type and boot-up order of the page the vertical pager
 * shows at the moment the report is built.
 */
package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

final class SplashLongAdGotoReporter implements ReportBuilderCallback {
    final SplashLongAdEventListener outer;

    SplashLongAdGotoReporter(SplashLongAdEventListener outer) {
        this.outer = outer;
    }

    @Override
    public void onBuildReport(SDKAdReportModel.Builder builder) {
        // Example: if the current item is 2 and bootUps.get(2) has type 1, show type is 2 and
        // boot-up order is 2.
        builder.showType(SplashLongAdRenderer.getShowType(outer.feedAd, outer.holder.viewPager.getCurrentItem()));
        builder.bootUpOrder(outer.holder.viewPager.getCurrentItem());
    }
}
