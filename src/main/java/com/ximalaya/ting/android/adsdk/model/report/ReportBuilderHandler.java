/*
 * Handler interface that is handed an SDKAdReportModel.Builder during report model construction.
 */
package com.ximalaya.ting.android.adsdk.model.report;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;

/**
 * description 上报模型构造器处理器接口
 */
public interface ReportBuilderHandler {
    void handleBuildReport(SDKAdReportModel.Builder builder);
}
