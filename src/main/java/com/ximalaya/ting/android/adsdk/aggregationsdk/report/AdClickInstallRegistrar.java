/*
 * Handles an ad click in two stages. First, for ads whose download monitor moment is 2 or 3 and
 * that carry a package name, it stores or refreshes a download record in the shared
 * InstallRecordManager singleton's downloadRecords map, keyed by that package name. Second, it
 * forwards the click to AdClickReporter.reportAdClick. The record holds a tingClick report model,
 * the ad model, and RecordParams with an installed flag taken at click time. The map is created
 * here if it is still null.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report;

import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.ClickRecordListener;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.download.install.InstallRecordManager;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;
import com.ximalaya.ting.android.adsdk.download.record.bean.RecordParams;
import com.ximalaya.ting.android.adsdk.download.record.bean.XmAdDownloadRecordInfo;

import java.util.HashMap;
import java.util.Map;

public final class AdClickInstallRegistrar implements ClickRecordListener {

    @Override
    public final void recordClick(final AdSDKAdapterModel adModel, final SDKAdReportModel adReportModel) {
        // A null model is dropped before anything touches the install records or the reporter.
        if (adModel == null) {
            return;
        }

        InstallRecordManager installRecordManager = InstallRecordManager.InstanceHolder.getInstance();
        Logger2.info("--------msg", "registerAdClickInstall - adModel = ".concat(String.valueOf(adModel)));
        // downloadRecords lives on the singleton and may still be null; creating it here lets the
        // put below succeed.
        if (installRecordManager.downloadRecords == null) {
            installRecordManager.downloadRecords = new HashMap<>();
        }
        // Only monitor moments 2 and 3 register a record; for example, moment 1 goes straight to
        // click reporting.
        if (adModel != null && (adModel.getDownloadMonitorMoment() == 2 || adModel.getDownloadMonitorMoment() == 3)) {
            String appPackageName = adModel.getAppPackageName();
            if (!TextUtils.isEmpty(appPackageName)) {
                SDKAdReportModel.Builder builder = new SDKAdReportModel.Builder("tingClick", adModel.getPositionName());
                Map<String, XmAdDownloadRecordInfo> recordInfoMap = installRecordManager.downloadRecords;
                XmAdDownloadRecordInfo info;
                // An existing record for the package is reused so its other fields survive, and
                // only the click model, ad model and params are overwritten; otherwise a fresh
                // record is made.
                if (recordInfoMap != null && recordInfoMap.get(appPackageName) != null) {
                    info = installRecordManager.downloadRecords.get(appPackageName);
                } else {
                    info = new XmAdDownloadRecordInfo();
                }
                info.setAdClickReportModel(builder.build());
                info.setAdModel(adModel);
                RecordParams params = new RecordParams(adModel);
                // installed is 1 if the package is already on the device at click time, else 0.
                params.installed = PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context,
                        appPackageName) ? 1 : 0;
                info.setDownloadAdvertisParams(params);
                // Keying by package name keeps one record per app, so a later click on an ad for
                // the same app updates that same entry.
                installRecordManager.downloadRecords.put(appPackageName, info);
            }
        }
        // When click tokens are enabled but none are present and the call is on the main thread,
        // the report is handed to TaskManager.runNormal instead of running inline, since
        // reportAdClick is marked @WorkerThread. In every other case it runs on the calling
        // thread.
        if (adModel.isClickTokenEnable() && AdCommonUtils.isCollectionEmpty(adModel.getClickTokens())) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                TaskManager.getInstance().runNormal(new Runnable() {
                    @Override
                    public void run() {
                        AdClickReporter.reportAdClick(adModel, adReportModel);
                    }
                });
            } else {
                AdClickReporter.reportAdClick(adModel, adReportModel);
            }
        } else {
            AdClickReporter.reportAdClick(adModel, adReportModel);
        }
    }
}
