/*
 * Receiver for click records, given the adapter model and the report model for each click.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.listener;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;

public interface ClickRecordListener {

    void recordClick(AdSDKAdapterModel adapterModel, SDKAdReportModel reportModel);
}
