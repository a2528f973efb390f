/*
 * Turns download and install state changes into numbered record events and hands each one to
 * DownloadRecordManagerHolder.getInstance().dispatchEvent. Most callbacks copy the download info
 * into a new RecordParams and dispatch one fixed code at once, on the calling thread. The
 * install-started callback instead moves to a background task. There it reads the saved APK and
 * compares it with the installed app to choose the event code, and it may send a second event that
 * carries the file hash. The install-source callback looks up the installer of a package and adds
 * it, with an installed flag, to the params.
 */
package com.ximalaya.ting.android.adsdk.download.record;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.HashUtils;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.download.record.bean.RecordParams;
import com.ximalaya.ting.android.adsdk.download.record.listener.DownloadStateListener;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

import java.io.File;

/**
 * 下载状态监听回调，用来将下载状态转换成对应的事件
 */
public final class DownloadRecordReporter implements DownloadStateListener {

    @Override
    public void onDownloadPaused(XmDownloadInfo xmDownloadInfo) {
        // Pause maps one-to-one to code 3, with only the fields copied from the download info.
        DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                .dispatchEvent(3, toRecordParams(xmDownloadInfo), null);
    }

    @Override
    public void onDownloadRemoved(XmDownloadInfo xmDownloadInfo) {
        // Removal maps to code 4, with no extra fields beyond the copied download info.
        DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                .dispatchEvent(4, toRecordParams(xmDownloadInfo), null);
    }

    @Override
    public void onDownloadStarted(XmDownloadInfo xmDownloadInfo, boolean isContinue) {
        // One callback yields two distinct events: a resumed download reports 12 and a fresh start
        // reports 1.
        if (isContinue) {
            DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                    .dispatchEvent(12, toRecordParams(xmDownloadInfo), null);
        } else {
            DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                    .dispatchEvent(1, toRecordParams(xmDownloadInfo), null);
        }
    }

    @Override
    public void onDownloadError(XmDownloadInfo xmDownloadInfo) {
        // The code depends only on progress. An error at progress 0 reports 19, and any other
        // progress, such as 45, reports 15.
        if (xmDownloadInfo.progress == 0) {
            DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                    .dispatchEvent(19, toRecordParams(xmDownloadInfo), null);
        } else {
            DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                    .dispatchEvent(15, toRecordParams(xmDownloadInfo), null);
        }
    }

    @Override
    public void onDownloadSucceeded(XmDownloadInfo xmDownloadInfo) {
        // Success reports code 2 with the copied download info only.
        DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                .dispatchEvent(2, toRecordParams(xmDownloadInfo), null);
    }

    @Override
    public void onDownloadCancelled(XmDownloadInfo xmDownloadInfo) {
        // Cancellation reports code 8 with the copied download info only.
        DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                .dispatchEvent(8, toRecordParams(xmDownloadInfo), null);
    }

    @Override
    public void onInstallStarted(XmDownloadInfo downloadInfo, boolean isByUser) {
        // The params are built on the calling thread before the background hop. The Runnable then
        // changes this same instance and reuses it for the second, hash event.
        final RecordParams recordParams = toRecordParams(downloadInfo);
        // Package lookups and file hashing run through TaskManager.postBackground, so both
        // dispatches from this method happen asynchronously, not before this method returns.
        TaskManager.getInstance().postBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        // 11 for an install the user asked for and 6 for any other; the install
                        // check below may still replace this with 7.
                        int eventType = 11;
                        if (!isByUser) {
                            eventType = 6;
                        }
                        try {
                            // Reads package info from the APK file at the save path. A null
                            // result, or one without applicationInfo, sets installed to 0 and
                            // leaves the event code at 11 or 6.
                            PackageInfo packageInfo = PackageHelper.
                                    getArchivePackageInfo(XmAdSdk.InstanceHolder.getInstance().context, downloadInfo.getSavePath());
                            if (packageInfo != null && packageInfo.applicationInfo != null) {
                                String packageName = packageInfo.applicationInfo.packageName;
                                // Installed is set to 1, and the versions compared, only when the
                                // archive's package is already on the device. Otherwise installed
                                // keeps its default of 0.
                                if (PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context, packageName)) {
                                    recordParams.installed = 1;

                                    int versionCode1 = packageInfo.versionCode;
                                    int versionCode2 =
                                            PackageHelper.
                                                    getInstalledPackageInfo(XmAdSdk.InstanceHolder.getInstance().context,
                                                            packageName).versionCode;
                                    Logger2.debug("-------msg", " - versionCode1  = "
                                            + versionCode1 + " ,versionCode2 = " + versionCode2);
                                    // 已安装的版本比安装包更新，视为安装被拦截
                                    if (versionCode1 < versionCode2) {
                                        // For example, an APK versionCode of 100 against an
                                        // installed 120 gives 100 < 120, so 7 replaces 11 or 6.
                                        // Equal versions keep the earlier code.
                                        eventType = 7;
                                        Logger2.info("-------msg", " - 安装拦截拦截" + "------------------------ ");
                                    }
                                }

                            } else {
                                recordParams.installed = 0;
                            }
                        } catch (Exception e) {
                            // Any failure in the lookup resets installed to 0, even one thrown
                            // after installed was already set to 1. eventType keeps whatever value
                            // it had reached by then.
                            recordParams.installed = 0;
                        }

                        // Exactly one install event is sent per call, whatever the package lookup
                        // found.
                        DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                                .dispatchEvent(eventType, recordParams, null);

                        // The hash event (22) is sent only for an install the user did not ask for
                        // and only with a non-empty save path.
                        if (!isByUser) {
                            if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getSavePath())) {
                                try {
                                    String md5Hash = HashUtils.hashFile(new File(downloadInfo.getSavePath()));
                                    Logger2.verbose("-----msg", " install apk md5 = " + md5Hash);
                                    if (!TextUtils.isEmpty(md5Hash)) {
                                        // The hash overwrites downloadTitle on the shared params,
                                        // so the hash event repeats the install event's fields
                                        // plus the hash. An empty hash sends nothing.
                                        recordParams.downloadTitle = md5Hash;
                                        DownloadRecordManager.DownloadRecordManagerHolder.getInstance().
                                                dispatchEvent(22
                                                        , recordParams, null);
                                    }
                                } catch (Exception e) {
                                    // A hashing failure is only printed. The install event has
                                    // already been sent by this point.
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }

        );

    }

    @Override
    public void onForegroundInstallFailed(XmDownloadInfo xmDownloadInfo) {
        // A failed foreground install reports code 25 with the copied download info only.
        DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                .dispatchEvent(25, toRecordParams(xmDownloadInfo), null);
    }

    @Override
    public void onAppOpened(XmDownloadInfo xmDownloadInfo) {
        // Opening the app reports code 18 with the copied download info only.
        DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                .dispatchEvent(18, toRecordParams(xmDownloadInfo), null);
    }

    @Override
    public void onInstallSourceDetected(XmDownloadInfo xmDownloadInfo, String fromSource) {
        // installerName starts empty and falls back to empty when the lookup throws, which
        // PackageManager does for a package name it does not know. So installSource is empty, not
        // unset, on failure.
        String installerName = "";
        PackageManager pm = XmAdSdk.InstanceHolder.getInstance().context.getPackageManager();
        try {
            installerName = pm.getInstallerPackageName(fromSource);
        } catch (Exception e) {
            installerName = "";
            e.printStackTrace();
        }
        Logger2.debug("-----msg", " ------ fromSource -- " + installerName);
        RecordParams params = toRecordParams(xmDownloadInfo);
        // Here installed reflects whether the fromSource package is on the device, not the
        // downloaded app.
        params.installed = PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context, fromSource) ? 1 : 0;
        params.installSource = installerName;
        DownloadRecordManager.DownloadRecordManagerHolder.getInstance()
                .dispatchEvent(5, params, null);
    }

    /**
     * 从{@link XmDownloadInfo}中提取record参数
     *
     * @param xmDownloadInfo 下载信息
     * @return record参数
     */
    private static RecordParams toRecordParams(XmDownloadInfo xmDownloadInfo) {
        // Each call builds a fresh instance, so separate callbacks never share params. Only
        // onInstallStarted reuses one instance for its two events.
        return new RecordParams(xmDownloadInfo);
    }
}
