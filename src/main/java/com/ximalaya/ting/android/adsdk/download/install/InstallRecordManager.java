/*
 * Tracks app installs that follow ads and reports them. Show and click records are kept in
 * downloadRecords by package name, and installStates holds config-listed packages with a "1"/"0"
 * installed flag. The singleton registers itself as XmDownloadTaskManager's install listener.
 * onOtherInstall picks a report type (21 for a config-listed package, 20 for a show record, 17 for
 * a click record, the later check winning) and calls DownloadListManager.reportInstallResult. Its
 * InstallResultCallback then calls reportDownloadResult or reportOpenInstall, which dispatch
 * through DownloadRecordManager. Those methods read reportType when the callback runs, so it holds
 * whatever the latest onOtherInstall set.
 */
package com.ximalaya.ting.android.adsdk.download.install;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IMainAppSelfConfig;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.download.listener.InstallPackageListener;
import com.ximalaya.ting.android.adsdk.download.record.DownloadRecordManager;
import com.ximalaya.ting.android.adsdk.download.record.bean.RecordParams;
import com.ximalaya.ting.android.adsdk.download.record.bean.XmAdDownloadRecordInfo;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * @description: 安装监听管理类
 */
public final class InstallRecordManager implements InstallPackageListener {
    /**
     * Set in onOtherInstall to now minus a random 1000–11000 ms and passed on to
     * reportInstallResult.
     */
    long lastCheckTime;
    /**
     * Package name to "1" or "0": filled by ApkListParseTask from config, and set to "1" by
     * reportOpenInstall after a report.
     */
    Map<String, String> installStates = new HashMap<>();
    /**
     * Package name to show/click record, added by recordAdShow and recordAdClick and removed once
     * reportDownloadResult dispatches.
     */
    public Map<String, XmAdDownloadRecordInfo> downloadRecords = new HashMap<>();
    /**
     * -1 means nothing to report; 17 when a click record matched, 20 when only a show record
     * matched, 21 when only installStates matched.
     */
    int reportType = -1;
    /**
     * Ad id of the matched record; 0 for a config-only match, -1 when nothing matched.
     */
    int adId = -1;
    /**
     * Response id, with the same 0 and -1 cases as adId.
     */
    long responseId = -1;
    /**
     * Installed flag as a string, taken from installStates or from the record's
     * RecordParams.installed; "0" by default.
     */
    String installedState = "0";
    private Random random;

    public final static class InstanceHolder {

        /**
         * Built when InstanceHolder is first used; building it registers the instance as the
         * install listener.
         */
        private static InstallRecordManager instance = new InstallRecordManager();

        private InstanceHolder() {
        }

        public static InstallRecordManager getInstance() {
            return instance;
        }
    }

    private InstallRecordManager() {
        // From here on, install events from XmDownloadTaskManager reach onOtherInstall.
        XmDownloadTaskManager.getInstance().installStatusListener = this;
    }

    /**
     * Forwards type, params and extras unchanged to DownloadRecordManager.dispatchEvent.
     */
    static void reportRecord(int type, RecordParams recordParams, Map extras) {
        DownloadRecordManager.DownloadRecordManagerHolder.getInstance().dispatchEvent(type, recordParams, extras);
    }

    /**
     * Stores a show record for the ad's package when its download monitor moment is 3 or 4. It
     * merges into any existing record for that package, so a click record and a show record can
     * sit on one entry. The fresh RecordParams replaces any earlier one, and its installed field
     * holds 1 if the app was installed at show time.
     */
    public void recordAdShow(AdSDKAdapterModel adModel) {
        if (downloadRecords == null) {
            downloadRecords = new HashMap<>();
        }

        if (adModel != null && (adModel.getDownloadMonitorMoment() == 3 ||
                adModel.getDownloadMonitorMoment() == 4)) {
            String packageName = adModel.getAppPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                SDKAdReportModel.Builder reportModelBuilder = new SDKAdReportModel.Builder("tingShow", adModel.getPositionName());
                XmAdDownloadRecordInfo downloadRecordInfo = downloadRecords.get(packageName) != null ? downloadRecords.get(packageName) : new XmAdDownloadRecordInfo();
                downloadRecordInfo.setAdShowReportModel(reportModelBuilder.build());
                downloadRecordInfo.setAdModel(adModel);
                RecordParams recordParams = new RecordParams(adModel);
                recordParams.installed = PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context, packageName) ? 1 : 0;
                downloadRecordInfo.setDownloadAdvertisParams(recordParams);
                downloadRecords.put(packageName, downloadRecordInfo);
            }
        }
    }

    /**
     * Runs only for types 17 and 20, and requires an entry for installPackageName in
     * downloadRecords. With a valid advertis (adid > 0), it builds fresh params and copies the
     * stored adId into deepLink and responseId into sourceUrl. Otherwise it reuses the stored
     * params, moves the ids into those fields and zeroes them. E.g. stored adId 42 and responseId
     * 7 with no advertis give deepLink "42", sourceUrl "7" and ids 0.
     */
    void reportDownloadResult(FeedAd advertis, String installPackageName, String fromSource,
                              int sourceType, Map feedbackJson) {
        if (this.reportType == 17 ||
                this.reportType == 20) {
            RecordParams oldRecord = null;
            RecordParams downloadAdvertisParams = downloadRecords.get(installPackageName).getDownloadAdvertisParams();

            if (advertis != null && advertis.getAdid() > 0) {
                RecordParams recordParams = new RecordParams(advertis);
                if (downloadAdvertisParams != null) {
                    recordParams.installSource = fromSource;
                    recordParams.installPackageName = installPackageName;
                    recordParams.deepLink = downloadAdvertisParams.adId + "";
                    recordParams.sourceUrl = downloadAdvertisParams.responseId + "";
                    recordParams.installed = downloadAdvertisParams.installed;
                }
                oldRecord = recordParams;
            }
            if (oldRecord == null) {
                downloadAdvertisParams.sourceUrl = downloadAdvertisParams.responseId + "";
                downloadAdvertisParams.deepLink = downloadAdvertisParams.adId + "";
                downloadAdvertisParams.responseId = 0;
                downloadAdvertisParams.adId = 0;
            } else {
                downloadAdvertisParams = oldRecord;
            }
            downloadAdvertisParams.installPackageName = installPackageName;
            downloadAdvertisParams.installSource = fromSource;
            downloadAdvertisParams.sourceType = sourceType;
            // The feedback map is sent only when sourceType is 3.
            reportRecord(this.reportType, downloadAdvertisParams, sourceType == 3 ? feedbackJson : null);
            // Removing the entry stops a later install of this package from matching this ad
            // record again.
            downloadRecords.remove(installPackageName);
        }
    }

    /**
     * Reports type 21 for config-listed packages. The installed value comes from installStates,
     * and a missing or non-numeric value becomes 0. Whatever reportType is, the package is
     * afterwards marked "1" in installStates.
     */
    void reportOpenInstall(FeedAd advertis, String installPackageName, String fromSource,
                           int sourceType, Map feedbackJson) {
        if (this.reportType == 21) {
            RecordParams oldRecord;
            // Without an ad whose adid is above 0, an empty RecordParams is reported.
            if (advertis != null && advertis.getAdid() > 0) {
                RecordParams recordParams = new RecordParams(advertis);
                oldRecord = recordParams;
            } else {
                oldRecord = new RecordParams();
            }
            oldRecord.installPackageName = installPackageName;
            oldRecord.installSource = fromSource;
            try {
                oldRecord.installed = Integer.parseInt(installStates.get(installPackageName));
            } catch (Exception e) {
                oldRecord.installed = 0;
            }
            oldRecord.sourceType = sourceType;
            RecordParams recordParams = oldRecord;
            Map feedBackJson = null;
            if (sourceType == 3) {
                feedBackJson = feedbackJson;
            }
            reportRecord(21, recordParams, feedBackJson);
        }
        installStates.put(installPackageName, "1");
    }

    /**
     * Works like recordAdShow but for moments 2 or 3 and with a "tingClick" model, so moment 3
     * leads to both a show and a click record.
     */
    private void recordAdClick(AdSDKAdapterModel adModel) {
        Logger2.info("--------msg","registerAdClickInstall - adModel = " + adModel);
        if (downloadRecords == null) {
            downloadRecords = new HashMap<>();
        }
        if (adModel != null && (adModel.getDownloadMonitorMoment() == 2 ||
                adModel.getDownloadMonitorMoment() == 3)) {
            String packageName = adModel.getAppPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                SDKAdReportModel.Builder reportModelBuilder = new SDKAdReportModel.Builder("tingClick", adModel.getPositionName());
                XmAdDownloadRecordInfo downloadRecordInfo = downloadRecords.get(packageName) != null ? downloadRecords.get(packageName) : new XmAdDownloadRecordInfo();
                downloadRecordInfo.setAdClickReportModel(reportModelBuilder.build());
                downloadRecordInfo.setAdModel(adModel);
                RecordParams recordParams = new RecordParams(adModel);
                recordParams.installed = PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context, packageName) ? 1 : 0;
                downloadRecordInfo.setDownloadAdvertisParams(recordParams);
                downloadRecords.put(packageName, downloadRecordInfo);
            }
        }
    }

    private void registerApkListListener() {
        // 获取是否有外部安装的上报
        JsonConfigStore configStore = JsonConfigStore.ConfigInstanceHolder.getInstance();
        // The value arrives at ApkListCallback, which fills installStates through an
        // ApkListParseTask.
        configStore.getStringAsync("AdOtherInstallApkList", new ApkListCallback(this));
    }

    /**
     * nextInt(10001) yields 0–10000, so the result is 1000–11000 ms inclusive; Random is created
     * on first use.
     */
    private long nextDelay() {
        if (random == null) {
            random = new Random();
        }
        //延迟时间随机产生,产生一个【1000,11000】之间的随数
        return random.nextInt(10000 + 1) + 1000;
    }

    /**
     * Entry point for install events; an empty package name is ignored.
     */
    @Override
    public void onOtherInstall(String packageName) {
        Logger2.verbose("------msg"," onOtherInstall " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Only hosts whose self config is an IMainAppSelfConfig with isUseSdkClickOrShowRecord
        // true get install reports.
        if (XmAdSdk.InstanceHolder.getInstance() == null
                || XmAdSdk.InstanceHolder.getInstance().config == null
                || !(XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig() instanceof IMainAppSelfConfig)
                || !((IMainAppSelfConfig) XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig()).isUseSdkClickOrShowRecord()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long delayTime = nextDelay();
        // E.g. now 100000 and delay 3000 give lastCheckTime 97000.
        lastCheckTime = (currentTime - delayTime);
        // Reset for each event, so values from an earlier package cannot carry over into this
        // report.
        reportType = -1;
        adId = -1;
        responseId = -1;
        installedState = "0";
        if (installStates != null) {
            // A config-listed package gives type 21 with ids 0 and its stored "1"/"0" flag.
            if (installStates.containsKey(packageName)) {
                Logger2.debug("------msg", "开机监听 ----- 3333  监听 = ");
                reportType = 21;
                adId = 0;
                responseId = 0;
                installedState = installStates.get(packageName);
            }
        }
        // 如果有这个 key，说明是我们 SDK 监听的
        if (downloadRecords != null) {
            XmAdDownloadRecordInfo xmAdDownloadRecordInfo = downloadRecords.get(packageName);
            // A show or click record overrides that with the ad's ids and the flag captured at
            // show or click time.
            if (xmAdDownloadRecordInfo != null) {
                BaseAdSDKAdapterModel mAdvertis = xmAdDownloadRecordInfo.getAdModel();
                RecordParams recordParams = xmAdDownloadRecordInfo.getDownloadAdvertisParams();
                if (recordParams != null) {
                    installedState = recordParams.installed + "";
                }
                if (mAdvertis != null) {
                    adId = mAdvertis.getAdid();
                    responseId = mAdvertis.getResponseId();
                }
                if (xmAdDownloadRecordInfo.getAdShowReportModel() != null) {
                    Logger2.debug("------msg", "展示 监听 ----- 2222  监听 = ");
                    reportType = 20;
                }
                // Checked after the show record, so a package with both records reports type 17.
                if (xmAdDownloadRecordInfo.getAdClickReportModel() != null) {
                    Logger2.debug("------msg", "开机监听 ----- 3333  监听 = ");
                    reportType = 17;
                }
            }
        }
        // reportType is reset above, so only a match found in this call triggers a report.
        if (reportType > 0) {
            // The installer package name goes into the report; an exception leaves it as the empty
            // string.
            PackageManager packageManager = XmAdSdk.InstanceHolder.getInstance().context.getPackageManager();
            //获取安装了某个应用的应用来活动管理员信息
            String fromSource = "";
            try {
                fromSource = packageManager.getInstallerPackageName(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger2.debug("-----msg"," ------ fromSource -- " + fromSource);
            DownloadListManager downloadListManager = DownloadListManager.Holder.getInstance();
            // The callback later decides, from downloadRecords and installStates, which report
            // method dispatches the record.
            downloadListManager.reportInstallResult(adId, reportType, responseId, lastCheckTime, installedState + "", packageName, new InstallResultCallback(this,packageName,fromSource));
        }
    }
}
