/*
 * Carries the package name and the installer source from onOtherInstall to the result of
 * DownloadListManager's report. When that result arrives, a package still in downloadRecords goes
 * to reportDownloadResult. Otherwise, a package found in installStates goes to reportOpenInstall,
 * and a package in neither map is dropped.
 */
package com.ximalaya.ting.android.adsdk.download.install;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.Map;

final class InstallResultCallback implements DownloadListManager.ReportCallback {
    final InstallRecordManager recordManager;
    final String packageName;
    final String installSource;

    InstallResultCallback(InstallRecordManager manager, String packageName,String installSource) {
        this.recordManager = manager;
        this.packageName = packageName;
        this.installSource = installSource;
    }

    @Override
    public final void onReport(int i, FeedAd advertis, int sourceType, Map map) {
        Logger2.debug("------msg"," ----- 3333  mOpenAppList.contains(mPackageName) =  is install " + this.recordManager.installStates.get(this.packageName));

        Logger2.verbose("-----msg","  外部安装上报： type = " + i + "  -- , appShadow = " + sourceType + " , errJson = " + map);

        // 如果有这个 key，说明是我们 SDK 监听的
        if (this.recordManager.downloadRecords != null
                && this.recordManager.downloadRecords.get(this.packageName) != null) {
            // Returning here keeps a package present in both maps from being reported twice.
            this.recordManager.reportDownloadResult(advertis, this.packageName, this.installSource, sourceType, map);
            return;
        }

        if (this.recordManager.installStates != null
                && this.recordManager.installStates.get(this.packageName) != null) {
            this.recordManager.reportOpenInstall(advertis, this.packageName, this.installSource, sourceType, map);
        }
    }
}
