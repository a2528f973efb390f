package com.ximalaya.ting.android.adsdk.notification;

import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

public interface DownloadListener2 {

    /**
     * 状态更新
     */
    void onUpdate(XmDownloadInfo downloadInfo);

    /**
     * Removes the notification shown under this id.
     */
    void cancelNotification(int notificationId);
}
