/*
 * Bundles one ad's record parameters with its show-report model, click-report model and adapter
 * model into a single event object. All four fields start null and change only through their
 * setters; the getters return them unchanged.
 */
package com.ximalaya.ting.android.adsdk.download.record.bean;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;

/**
 * 广告统一事件模型
 */
@Keep
public class XmAdDownloadRecordInfo {
    /**
     * {@link RecordParams} 统计参数
     */
    private RecordParams downloadAdvertisParams;
    /*展示上报model*/
    private SDKAdReportModel adShowReportModel;
    /*点击上报model*/
    private SDKAdReportModel adClickReportModel;
    /*广告数据model*/
    private AdSDKAdapterModel adModel;


    public SDKAdReportModel getAdClickReportModel() {
        return adClickReportModel;
    }

    public AdSDKAdapterModel getAdModel() {
        return adModel;
    }

    public SDKAdReportModel getAdShowReportModel() {
        return adShowReportModel;
    }

    public RecordParams getDownloadAdvertisParams() {
        return downloadAdvertisParams;
    }

    public void setAdClickReportModel(SDKAdReportModel adClickReportModel) {
        this.adClickReportModel = adClickReportModel;
    }

    public void setAdModel(AdSDKAdapterModel adModel) {
        this.adModel = adModel;
    }

    public void setAdShowReportModel(SDKAdReportModel adShowReportModel) {
        this.adShowReportModel = adShowReportModel;
    }

    /**
     * Every setter stores the given reference as is, with no copy or null check. Later changes to
     * a passed-in RecordParams or model therefore show through this object.
     */
    public void setDownloadAdvertisParams(RecordParams downloadAdvertisParams) {
        this.downloadAdvertisParams = downloadAdvertisParams;
    }
}
