/*
 * Reports an ad event in two steps. It first records the ad as shown with the InstallRecordManager
 * singleton, after AdModelConverter turns the FeedAd into its model form. It then passes the
 * FeedAd and event model to AdReportHelper.reportAd with the SDK context.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.ReportListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.download.install.InstallRecordManager;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class AdDownloadReporter implements ReportListener {

    @Override
    public final void report(FeedAd adModel, SDKAdReportModel eventModel) {
        InstallRecordManager.InstanceHolder.getInstance().recordAdShow(AdModelConverter.toAdModel(adModel));
        AdReportHelper.reportAd(XmAdSdk.InstanceHolder.getInstance().context, adModel, eventModel);
    }

}
