/*
 * Receiver for report models, each paired with the FeedAd it concerns.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.listener;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public interface ReportListener {

    void report(FeedAd adItem, SDKAdReportModel reportModel);
}
