/*
 * Turns XmDownloadInfo updates into system notifications whose id is the info's timeId cast to
 * int. Statuses 2 and 4 get the custom progress layout from NotificationHelper.buildRemoteViews.
 * Every other status gets a plain title-and-text notification; tapping it sends a broadcast
 * carrying the download key and an action type mapped from the status. Both paths post on
 * DEFAULT_CHANNEL_ID, so ChannelHelper.createDownloadChannel must already have run on Android
 * 8.0+. cancelNotification removes a notification by the same int id.
 */
package com.ximalaya.ting.android.adsdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.download.receiver.ReceiverConstants;
import com.ximalaya.ting.android.adsdk.helper.AdBroadcastLauncher;

public final class DownloadNotifier implements DownloadListener2 {

    /**
     * Stays null when no context was available at construction; each posting and cancel path then
     * does nothing.
     */
    private NotificationManager notificationManager;

    public DownloadNotifier(Context context) {
        // Falls back to the SDK's stored context when the caller passes null.
        if (context == null) {
            context = XmAdSdk.InstanceHolder.getInstance().context;
        }
        if (context != null) {
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    @Override
    public void onUpdate(XmDownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        String name = downloadInfo.name;
        // An empty display name falls back to the file name for the notification title.
        if (TextUtils.isEmpty(name)) {
            name = downloadInfo.fileName;
        }

        int status = downloadInfo.status;
        // Any status other than 2 and 4 takes this plain-notification path and returns; statuses 2
        // and 4 continue to the progress layout below.
        if (status != 2 && status != 4) {
            NotificationHelper.getInstance();
            Context context = XmAdSdk.InstanceHolder.getInstance().context;
            String key = downloadInfo.onlyKey();
            long timeId = downloadInfo.timeId;
            if (notificationManager != null && context != null) {
                // Statuses without a case keep type -1 and empty text; status 5 gets type 101 but
                // also no text.
                int type = -1;
                String text = "";
                switch (status) {
                    case 3:
                        type = 102;
                        text = "下载完成，点击安装";
                        break;
                    case 5:
                        type = 101;
                        break;
                    case 7:
                        type = 104;
                        text = "安装完成，点击打开";
                        break;
                }
                // The broadcast targets the receiver by class name; if no intent can be created,
                // nothing is posted.
                Intent intent = AdBroadcastLauncher.createBroadcastIntent(context,
                        "com.ximalaya.ting.android.adsdk.download.receiver.XmDownloadNotificationBroadcast");
                if (intent != null) {
                    intent.setAction(ReceiverConstants.DOWNLOAD_ACTION_TYPE);
                    intent.putExtra(ReceiverConstants.KEY_ONLY_KEY, key);
                    intent.putExtra(ReceiverConstants.KEY_ACTION_TYPE, type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // The request code mixes type and key hash (for example, type 102 and key hash
                    // 10 give 112), so different downloads and actions usually get separate
                    // PendingIntents. An empty key uses the type alone.
                    PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                            TextUtils.isEmpty(key) ? type : type + key.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
                    Notification.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new Notification.Builder(context, ChannelHelper.DEFAULT_CHANNEL_ID);
                    } else {
                        builder = new Notification.Builder(context);
                    }
                    builder.setSmallIcon(ResourceHelper.getDrawableId(context, "xm_ad_ic_launcher_ting"))
                            .setContentTitle(name)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setContentIntent(contentIntent);
                    // The cast keeps only the low 32 bits of timeId; the notification already
                    // under that id is cancelled before the new one is posted.
                    int timetick = (int) timeId;
                    NotificationHelper.cancelNotification(notificationManager, timetick);
                    notificationManager.notify(timetick, builder.build());
                }
            }
            return;
        }

        NotificationHelper helper = NotificationHelper.getInstance();
        Context context = XmAdSdk.InstanceHolder.getInstance().context;
        String key = downloadInfo.onlyKey();
        // 点击类型为1时按钮显示暂停/继续，否则整条通知可点击
        int viewStatus = downloadInfo.downloadProgressBarClickType == 1 ? downloadInfo.status : -1;
        String icon = downloadInfo.icon;
        int progress = downloadInfo.progress;
        long timeId = downloadInfo.timeId;
        if (notificationManager != null) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, ChannelHelper.DEFAULT_CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // The progress path posts under the same int id without cancelling, so each update
            // replaces the previous layout in place.
            builder.setAutoCancel(true)
                    .setContent(helper.buildRemoteViews(key, name, viewStatus, icon, progress))
                    .setSmallIcon(ResourceHelper.getDrawableId(context, "xm_ad_ic_launcher_ting"))
                    .setDefaults(16);
            notificationManager.notify((int) timeId, builder.build());
        }
    }

    @Override
    public void cancelNotification(int notificationId) {
        // Delegates to the static helper, which returns without action when notificationManager is
        // null.
        NotificationHelper.getInstance().cancelNotification(notificationManager, notificationId);
    }
}
