/*
 * Drives apk downloads described by XmDownloadInfo: starting, pausing, restarting and removing
 * them, installing and opening the result, and keeping the IDownloadTaskListeners that are told of
 * each step.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.download;

import android.content.Context;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

import java.util.Map;

/** The apk download tasks (XmDownloadTaskManager). */
public interface ITaskImpl {
    void addTaskListener(IDownloadTaskListener listener);

    void removeTaskListener(IDownloadTaskListener listener);

    void start(Context context, XmDownloadInfo info);

    void pause(Context context, XmDownloadInfo info);

    void reStart(Context context, XmDownloadInfo info);

    void remove(Context context, XmDownloadInfo info);

    void handleDownloadActionByInfo(Context context, XmDownloadInfo info);

    /**
     * Acts on an ad model directly, without a prepared XmDownloadInfo; the flag chooses whether a
     * guard dialog may be shown first.
     */
    void handleDownloadActionByAdModel(Context context, AdSDKAdapterModel model, boolean isShowDownloadGuardDialog);

    boolean install(Context context, XmDownloadInfo info, boolean isByUser);

    boolean openApp(Context context, XmDownloadInfo info);

    Map<String, XmDownloadInfo> getInfoMap();

    XmDownloadInfo getDownloadInfoByOnlyKey(String onlyKey);

    XmDownloadInfo createDownloadInfoByAdModel(AdSDKAdapterModel model);
}
