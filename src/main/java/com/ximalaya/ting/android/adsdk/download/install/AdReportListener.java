/*
 * Receives show and click report events, each carrying the FeedAd and a non-null SDKAdReportModel
 * that describes the report.
 */
package com.ximalaya.ting.android.adsdk.download.install;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public interface AdReportListener {
    void onReportShow(FeedAd advertis, @NonNull SDKAdReportModel adSDKAdReportModel);

    void onReportClick(FeedAd advertis, @NonNull SDKAdReportModel adSDKAdReportModel);
}
