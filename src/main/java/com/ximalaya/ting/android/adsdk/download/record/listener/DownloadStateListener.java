package com.ximalaya.ting.android.adsdk.download.record.listener;

import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

/**
 * 下载状态变更监听
 */
public interface DownloadStateListener {
    /**
     * 下载暂停
     */
    void onDownloadPaused(XmDownloadInfo xmDownloadInfo);

    /**
     * A download that had not succeeded was removed.
     */
    void onDownloadRemoved(XmDownloadInfo xmDownloadInfo);

    /**
     * 下载任务开始执行
     *
     * @param isContinue 是否是断点续传
     */
    void onDownloadStarted(XmDownloadInfo xmDownloadInfo, boolean isContinue);

    /**
     * The download engine reported an error.
     */
    void onDownloadError(XmDownloadInfo xmDownloadInfo);

    /**
     * The download engine finished the download.
     */
    void onDownloadSucceeded(XmDownloadInfo xmDownloadInfo);

    /**
     * 下载取消
     */
    void onDownloadCancelled(XmDownloadInfo xmDownloadInfo);

    /**
     * The downloaded APK is handed to the installer.
     * @param isByUser whether the user asked for the install
     */
    void onInstallStarted(XmDownloadInfo xmDownloadInfo,boolean isByUser);

    /**
     * The install tried when the app came back to the foreground did not start.
     */
    void onForegroundInstallFailed(XmDownloadInfo xmDownloadInfo);

    /**
     * The installed app was launched (or a launch was tried).
     */
    void onAppOpened(XmDownloadInfo xmDownloadInfo);

    /**
     * 安装拦截来源监听
     */
    void onInstallSourceDetected(XmDownloadInfo xmDownloadInfo, String fromSource);

}
