package com.ximalaya.ting.android.adsdk.download.record.listener;

import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

/**
 * 下载状态变更监听
 */
public interface DownloadStateListener {
    /**
     * 下载任务创建
     */
    void onDownloadCreated(XmDownloadInfo xmDownloadInfo);

    /**
     * 下载任务等待中（下载队列中）
     */
    void onDownloadWaiting(XmDownloadInfo xmDownloadInfo);

    /**
     * 下载任务开始执行
     *
     * @param isContinue 是否是断点续传
     */
    void onDownloadStarted(XmDownloadInfo xmDownloadInfo, boolean isContinue);

    /**
     * 下载真正开始
     */
    void onDownloadProgress(XmDownloadInfo xmDownloadInfo);

    /**
     * 下载暂停
     */
    void onDownloadPaused(XmDownloadInfo xmDownloadInfo);

    /**
     * 下载取消
     */
    void onDownloadCancelled(XmDownloadInfo xmDownloadInfo);

    /**
     * 下载结束
     * @param isCanceled 是否是取消
     */
    void onDownloadFinished(XmDownloadInfo xmDownloadInfo,boolean isCanceled);

    /**
     * 下载失败
     */
    void onDownloadFailed(XmDownloadInfo xmDownloadInfo);

    /**
     * 安装拦截开始
     */
    void onInstallStarted(XmDownloadInfo xmDownloadInfo);

    /**
     * 安装拦截来源监听
     */
    void onInstallSourceDetected(XmDownloadInfo xmDownloadInfo, String fromSource);

}
