/*
 * Builds and posts download notifications, and checks whether the app may post notifications at
 * all. A lazily created singleton owns a cache of icon drawables keyed by URL, which
 * buildRemoteViews uses to fill the custom progress layout. The static helpers build broadcast
 * PendingIntents aimed at the SDK's download notification receiver, each carrying the download key
 * and an action type. Layout, view ids and drawables are resolved by name through ResourceHelper
 * against the SDK's stored context, so that context must be set before views are built.
 */
package com.ximalaya.ting.android.adsdk.notification;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.image.ImageUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.download.receiver.ReceiverConstants;
import com.ximalaya.ting.android.adsdk.helper.AdBroadcastLauncher;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile NotificationHelper instance = null;

    /**
     * Maps an icon URL to its drawable; a key present with a null value marks a download that is
     * still pending or returned nothing, and the default icon is shown for it.
     */
    private Map<String, Drawable> drawableCache =
            new HashMap<>();

    private NotificationHelper() {

    }

    /**
     * The lock is taken only while the instance is still null, and the check is repeated inside it
     * so that only one instance is ever created.
     */
    public static NotificationHelper getInstance() {
        if (instance != null) return instance;
        synchronized (NotificationHelper.class) {
            if (instance != null) return instance;
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * Reports true below API 19; otherwise the answer comes from checkNotificationEnabled.
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final NotificationManager notificationManager =
                    (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

            final boolean enabled = checkNotificationEnabled(context, notificationManager);

            return enabled;
        }

        return true;
    }

    /**
     * On API 24+ this asks NotificationManager directly. On API 19 to 23 it asks AppOpsManager
     * through reflection whether the post-notification op is allowed for this uid and package.
     */
    private static boolean checkNotificationEnabled(
            Context context,
            NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return notificationManager.areNotificationsEnabled();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps =
                    (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            int result;

            try {
                Class<?> appOpsClazz = Class.forName(AppOpsManager.class.getName());

                Method checkOpNoThrowMethod =
                        appOpsClazz.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                                String.class);

                Field opPostNotificationValue =
                        appOpsClazz.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so the argument passed to get is ignored.
                int value = (int) opPostNotificationValue.get(Integer.class);

                // checkOpNoThrow returns the op's mode instead of throwing when the op is denied.
                result = (int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);
            } catch (NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException | ClassNotFoundException e) {
                // Any reflection failure is treated as enabled, so the check never blocks
                // notifications on its own.
                return true;
            }

            // Only MODE_ALLOWED counts as enabled; every other mode reports disabled.
            return result == AppOpsManager.MODE_ALLOWED;
        }

        return true;
    }

    /**
     * Posts a plain tap-to-act notification. Statuses 3, 5 and 7 map to action types 102, 101 and
     * 104, and any other status maps to -1; a missing manager, context or intent means nothing is
     * posted.
     */
    private static void showNotification(Context context, NotificationManager notificationManager,
                                         String key, String title, int status, long timeId) {
        if (notificationManager == null || context == null) {
            return;
        }
        int type = -1;
        String text = "";
        switch (status) {
            case 3:
                type = 102;
                break;
            case 5:
                type = 101;
                break;
            case 7:
                type = 104;
                break;
        }
        Intent intent = AdBroadcastLauncher.createBroadcastIntent(context,
                "com.ximalaya.ting.android.adsdk.download.receiver.XmDownloadNotificationBroadcast");
        if (intent == null) {
            return;
        }
        intent.setAction(ReceiverConstants.DOWNLOAD_ACTION_TYPE);
        intent.putExtra(ReceiverConstants.KEY_ONLY_KEY, key);
        intent.putExtra(ReceiverConstants.KEY_ACTION_TYPE, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Only FLAG_IMMUTABLE is passed, so an existing PendingIntent with the same request code
        // and an equal intent is reused without its extras being replaced.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, TextUtils.isEmpty(key) ? type : type + key.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, ChannelHelper.DEFAULT_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(ResourceHelper.getDrawableId(context, "xm_ad_ic_launcher_ting"))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        int timetick = (int) timeId;
        // Cancels the notification already under this id so that the new one is posted fresh.
        cancelNotification(notificationManager, timetick);
        notificationManager.notify(timetick, builder.build());
    }

    /**
     * Posts the custom progress layout under the given id; status goes straight to
     * buildRemoteViews, where -1 makes the whole row clickable.
     */
    private void showProgressNotification(Context context, NotificationManager notificationManager, String key, String title, int status, String iconUrl, int progress, long timetick) {
        if (notificationManager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, ChannelHelper.DEFAULT_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setAutoCancel(true)
                .setContent(buildRemoteViews(key, title, status, iconUrl, progress))
                .setSmallIcon(ResourceHelper.getDrawableId(context, "xm_ad_ic_launcher_ting"))
                .setDefaults(16);
        notificationManager.notify((int) timetick, builder.build());
    }

    /**
     * Like showProgressNotification, but always passes status -1, so the row has no pause button
     * and the whole layout sends action 105.
     */
    private void showStatusNotification(Context context, NotificationManager notificationManager, String key, String title, String iconUrl, int progress, long timetick) {
        if (notificationManager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, ChannelHelper.DEFAULT_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setAutoCancel(true)
                .setContent(buildRemoteViews(key, title, -1, iconUrl, progress))
                .setSmallIcon(ResourceHelper.getDrawableId(context, "xm_ad_ic_launcher_ting"))
                .setDefaults(16);
        notificationManager.notify((int) timetick, builder.build());
    }

    private static void cancelAll(NotificationManager notificationManager) {
        notificationManager.cancelAll();
    }

    /**
     * Cancels by int id and ignores a null manager; DownloadNotifier calls it before reposting a
     * plain notification.
     */
    public static void cancelNotification(NotificationManager notificationManager, int timetick) {
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(timetick);
    }

    /**
     * Fills the download notification layout with the title, a progress bar out of 100, either a
     * pause/continue button or a whole-row click, and an optional icon. Status 4 makes the button
     * send action 101, and every other status makes it send 100. Status -1 hides the button and
     * binds action 105 to the whole layout instead. For example, status 4 with progress 40 shows
     * the button sending 101 and the bar at 40 of 100.
     */
    final RemoteViews buildRemoteViews(String key, String title, int status, String iconUrl,
                                       int progress) {
        int pausedType = 100;
        String text = "";
        String icon = "";
        if (status == 4) {
            pausedType = 101;
        }

        // The layout is created in the SDK context's package, the same context ResourceHelper uses
        // to resolve every id below.
        RemoteViews views = new RemoteViews(XmAdSdk.InstanceHolder.getInstance().context
                .getPackageName(), ResourceHelper.getLayoutId(XmAdSdk.InstanceHolder.getInstance().context,
                "xm_ad_view_download_notifications"));
        views.setTextViewText(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                "xm_ad_notice_title"), title);
        views.setTextViewText(
                ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_notice_progress_tv"),
                text);
        // Whole-row mode: with the button gone, a tap anywhere on the layout sends action 105.
        if (status == -1) {
            views.setViewVisibility(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                    "xm_ad_notice_pause"), View.GONE);
            views.setOnClickPendingIntent(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_notice_layout"),
                    buildPendingIntent(key, 105));
        } else {
            views.setViewVisibility(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                    "xm_ad_notice_pause"), View.VISIBLE);
            views.setTextViewText(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_notice_pause"), icon);
            views.setOnClickPendingIntent(
                    ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_notice_pause"),
                    buildPendingIntent(key, pausedType));
        }
        // The maximum is fixed at 100, so progress is read as a percentage; it is not clamped
        // here.
        views.setProgressBar(
                ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_notice_progress"), 100,
                progress, false);
        if (!TextUtils.isEmpty(iconUrl)) {
            try {
                // Cached entry: a null value shows the default drawable, and otherwise the stored
                // drawable is drawn as a bitmap.
                if (drawableCache.containsKey(iconUrl)) {
                    Drawable drawable = drawableCache.get(iconUrl);
                    views.setViewVisibility(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                            "xm_ad_notice_icon"), View.VISIBLE);
                    if (drawable == null) {
                        views.setImageViewResource(
                                ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                                        "xm_ad_notice_icon"),
                                ResourceHelper.getDrawableId(XmAdSdk.InstanceHolder.getInstance().context,
                                        "xm_ad_icon_default"));
                    } else {
                        views.setImageViewBitmap(
                                ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                                        "xm_ad_notice_icon"), ImageUtils.toBitmap(drawable));
                    }
                } else if (XmAdSdk.InstanceHolder.getInstance().getImageSource() != null) {
                    // 占位，避免重复下载同一图标
                    drawableCache.put(iconUrl, null);
                    // The callback caches a non-null drawable and sets it on this RemoteViews. A
                    // null result leaves the placeholder, so later builds for this URL show the
                    // default icon. If no image source exists, nothing is cached or set.
                    XmAdSdk.InstanceHolder.getInstance().getImageSource()
                            .downloadImage
                                    (iconUrl, (url, drawable) -> {
                                        if (drawable != null) {
                                            drawableCache.put(iconUrl, drawable);
                                            views.setImageViewBitmap
                                                    (ResourceHelper.getId
                                                                    (XmAdSdk.InstanceHolder.getInstance().context,
                                                                            "xm_ad_notice_icon"),
                                                            ImageUtils.toBitmap(drawable));
                                        }
                                    }, false);
                }
            } catch (Exception e) {
                // Any error while setting the icon hides the icon view, and the rest of the layout
                // is kept.
                views.setViewVisibility(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                        "xm_ad_notice_icon"), View.GONE);
                e.printStackTrace();
            }
        } else {
            // Without an icon URL the icon view is hidden.
            views.setViewVisibility(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context,
                    "xm_ad_notice_icon"), View.GONE);
        }

        return views;
    }

    /**
     * Builds the broadcast for one button or row action; returns null when the receiver intent
     * cannot be created.
     */
    private static PendingIntent buildPendingIntent(String key, int status) {
        Intent intent =
                AdBroadcastLauncher.createBroadcastIntent(XmAdSdk.InstanceHolder.getInstance().context,
                        "com.ximalaya.ting.android.adsdk.download.receiver.XmDownloadNotificationBroadcast");
        if (intent == null) {
            return null;
        }
        intent.setAction(ReceiverConstants.DOWNLOAD_ACTION_TYPE);
        intent.putExtra(ReceiverConstants.KEY_ONLY_KEY, key);
        intent.putExtra(ReceiverConstants.KEY_ACTION_TYPE, status);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The request code varies with key and action; for example, action 100 with key hash 7
        // gives 107, while an empty key uses the action alone.
        int requestCode = TextUtils.isEmpty(key) ? status : status + key.hashCode();
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent the system already
        // holds, so the latest key and action are delivered.
        return PendingIntent.getBroadcast(XmAdSdk.InstanceHolder.getInstance().context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
