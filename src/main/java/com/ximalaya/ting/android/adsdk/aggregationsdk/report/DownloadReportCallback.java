/*
 * Adapts download-flow report callbacks to the SDK's reporters. A show report converts the FeedAd
 * with AdModelConverter and passes it to AdClickReporter. A click report hands the raw FeedAd to
 * AdReportHelper together with the SDK's global context.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.download.install.AdReportListener;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class DownloadReportCallback implements AdReportListener {
    @Override
    public final void onReportShow(FeedAd ad, @NonNull SDKAdReportModel reportModel) {
        AdClickReporter.reportAdClick(AdModelConverter.toAdModel(ad), reportModel);
    }

    @Override
    public final void onReportClick(FeedAd ad, @NonNull SDKAdReportModel reportModel) {
        AdReportHelper.reportAd(XmAdSdk.InstanceHolder.getInstance().context, ad, reportModel);
    }
}
