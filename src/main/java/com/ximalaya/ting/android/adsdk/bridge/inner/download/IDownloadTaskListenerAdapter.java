/*
 * Implements every IDownloadTaskListener callback as an empty method, so a listener subclass
 * overrides only the events it cares about; such listeners are added through
 * ITaskImpl.addTaskListener.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.download;

import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

/** An IDownloadTaskListener whose callbacks do nothing unless overridden. */
public class IDownloadTaskListenerAdapter implements IDownloadTaskListener {
    /**
     * Overrides here need not call super, since each body is empty.
     */
    @Override
    public void onStart(XmDownloadInfo downloadInfo, boolean waitingWifi) {
    }

    @Override
    public void onProgress(XmDownloadInfo downloadInfo) {
    }

    @Override
    public void onPause(XmDownloadInfo downloadInfo) {
    }

    @Override
    public void onSuccess(XmDownloadInfo downloadInfo) {
    }

    @Override
    public void onRemove(XmDownloadInfo downloadInfo) {
    }

    @Override
    public void onError(XmDownloadInfo downloadInfo) {
    }

    @Override
    public void onInstallBegin(XmDownloadInfo downloadInfo) {
    }

    @Override
    public void onInstallSuccess(XmDownloadInfo downloadInfo) {
    }

    @Override
    public void onOpenApk(XmDownloadInfo downloadInfo, boolean isOpenFailed) {
    }
}
