/*
 * Creates silent, low-importance notification channels on Android 8.0 and later, and remembers
 * created ids in a process-wide static set so that repeat calls return early. An existing channel
 * is matched by display name. If it already has the wanted id, nothing is done. If it has another
 * id, it is deleted and recreated under the wanted id. createDownloadChannel is the fixed case
 * that puts the "Download_channel" name under DEFAULT_CHANNEL_ID. DownloadNotifier and
 * NotificationHelper post to that channel, so on 8.0+ it has to be created before their
 * notifications are posted.
 */
package com.ximalaya.ting.android.adsdk.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.ximalaya.ting.android.adsdk.base.util.SystemServices;

import java.util.HashSet;
import java.util.List;

public final class ChannelHelper {
    /**
     * Channel id that DownloadNotifier and NotificationHelper pass to every Notification.Builder
     * on Android 8.0+.
     */
    public static final String DEFAULT_CHANNEL_ID = "default";

    /**
     * Ids created during this process; nothing here removes entries, so an id stays recorded for
     * the life of the process.
     */
    private final static HashSet<String> createdChannels = new HashSet<>();

    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;//8.0之上才执行创建
        if (context == null) return;

        if (createdChannels.contains(channelId)) return;//Channel已经创建，不做重复创建

        NotificationManager notificationManager = SystemServices.getNotificationManager(context);
        if (notificationManager == null) return;

        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        NotificationChannel nameChannel = null;
        if (channels != null && !channels.isEmpty()) {
            for (NotificationChannel channel : channels) {
                // A null entry in the system's channel list aborts the whole call, so no channel
                // is created this time.
                if (channel == null) return;
                if (TextUtils.equals(channelName, channel.getName())) {
                    nameChannel = channel;
                    break;
                }
            }
        }

        // Same name and same id means the channel already exists; the id is not added to
        // createdChannels, so the next call queries the system again.
        if (nameChannel != null && TextUtils.equals(channelId, nameChannel.getId())) return;

        // Same name under another id: the old channel is deleted first, so only the channel under
        // channelId keeps this name.
        if (nameChannel != null && !TextUtils.equals(channelId, nameChannel.getId())) {
            notificationManager.deleteNotificationChannel(nameChannel.getId());
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.enableVibration(false);
        // A one-entry zero pattern, vibration turned off and a null sound make notifications on
        // this channel silent.
        channel.setVibrationPattern(new long[]{0});
        channel.setSound(null, null);

        notificationManager.createNotificationChannel(channel);
        // Recorded only after creation succeeds; every early return leaves the id unrecorded.
        createdChannels.add(channelId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createDownloadChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;//8.0之上才执行创建
        if (context == null) return;

        if (createdChannels.contains(ChannelHelper.DEFAULT_CHANNEL_ID)) return;//Download Channel已经创建，不做重复创建

        NotificationManager notificationManager = SystemServices.getNotificationManager(context);
        if (notificationManager == null) return;

        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        NotificationChannel downloadChannel = null;
        if (channels != null && !channels.isEmpty()) {
            for (NotificationChannel channel : channels) {
                if (channel == null) return;
                // Matching is by the fixed display name, so a download channel created earlier
                // under a different id is still found and replaced.
                if (TextUtils.equals("Download_channel", (channel.getName()))) {
                    downloadChannel = channel;
                    break;
                }
            }
        }

        // Already present under DEFAULT_CHANNEL_ID, so there is nothing to create.
        if (downloadChannel != null && TextUtils.equals(ChannelHelper.DEFAULT_CHANNEL_ID, downloadChannel.getId())) return;

        //delete old channel
        if (downloadChannel != null && !TextUtils.equals(ChannelHelper.DEFAULT_CHANNEL_ID, downloadChannel.getId())) {
            // Removes the same-named channel that uses another id before the new one is created
            // under DEFAULT_CHANNEL_ID.
            notificationManager.deleteNotificationChannel(downloadChannel.getId());
        }

        //create channel
        downloadChannel = new NotificationChannel(ChannelHelper.DEFAULT_CHANNEL_ID, "Download_channel", NotificationManager.IMPORTANCE_LOW);

        downloadChannel.enableVibration(false);
        downloadChannel.setVibrationPattern(new long[]{0});
        downloadChannel.setSound(null, null);

        notificationManager.createNotificationChannel(downloadChannel);
        createdChannels.add(ChannelHelper.DEFAULT_CHANNEL_ID);
    }
}
