/*
 * Callback that receives an SDKAdReportModel.Builder while a report model is being built.
 */
package com.ximalaya.ting.android.adsdk.model.report;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;

/**
 * description 上报模型构造器回调接口
 */
public interface ReportBuilderCallback {
    void onBuildReport(SDKAdReportModel.Builder builder);
}
