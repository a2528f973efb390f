/*
 * Callbacks for an apk task's life, from start through download, install and opening, each given
 * the task's XmDownloadInfo.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.download;

import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

/** Told of an apk download task's states (XmDownloadTaskManager). */
public interface IDownloadTaskListener {
    void onStart(XmDownloadInfo downloadInfo, boolean waitingWifi);

    void onProgress(XmDownloadInfo downloadInfo);

    void onPause(XmDownloadInfo downloadInfo);

    void onSuccess(XmDownloadInfo downloadInfo);

    void onRemove(XmDownloadInfo downloadInfo);

    void onError(XmDownloadInfo downloadInfo);

    void onInstallBegin(XmDownloadInfo downloadInfo);

    void onInstallSuccess(XmDownloadInfo downloadInfo);

    void onOpenApk(XmDownloadInfo downloadInfo, boolean isOpenFailed);
}
