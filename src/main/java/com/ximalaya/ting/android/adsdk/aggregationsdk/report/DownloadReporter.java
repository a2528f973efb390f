/*
 * Turns download and install record events into one asynchronous GET request to the ad-action
 * download endpoint. dispatchEvent builds a flat string map from the RecordParams and adds some
 * keys only for certain event codes. It fills device details from the SDK's global context and
 * hands the map to ApiClient. The only state kept between calls is the cached Android ID.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;
import com.ximalaya.ting.android.adsdk.download.record.listener.RecordEventSink;
import com.ximalaya.ting.android.adsdk.download.record.bean.RecordParams;
import com.ximalaya.ting.android.adsdk.net.ApiUrls;
import com.ximalaya.ting.android.adsdk.notification.NotificationHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class DownloadReporter implements RecordEventSink {

    /**
     * Android ID cached after the first successful lookup. If the lookup fails it stays null or
     * empty, and the lookup is tried again on the next event.
     */
    public String androidId;

    @SuppressWarnings("unchecked")
    @Override
    public final void dispatchEvent(int event, RecordParams params, Map errMap) {
        // A null params drops the event, and no request is made.
        if (params == null) {
            return;
        }
        Map<String, String> downloadMap = new HashMap<>();
        downloadMap.put("time", System.currentTimeMillis() + "");
        downloadMap.put("adItemId", params.adId + "");

        // Event 1 always reports zero progress; every other event sends params.progress.
        if (event == 1) {
            downloadMap.put("completed", "0");
        } else {
            downloadMap.put("completed", params.progress + "");
        }

        if (event == 6 || event == 7 || event == 8 || event == 11) {
            // whether the app may install packages from unknown sources
            try {
                boolean allowInstall = true;
                // Below Android O there is no per-app install permission to query, so these events
                // report "1". Any exception while asking the package manager reports "0".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    allowInstall = XmAdSdk.InstanceHolder.getInstance().context.getPackageManager().canRequestPackageInstalls();
                }
                downloadMap.put("typeContent", allowInstall ? "1" : "0");
            } catch (Exception e) {
                e.printStackTrace();
                downloadMap.put("typeContent", "0");
            }
        }

        downloadMap.put("type", String.valueOf(event));
        downloadMap.put("responseId", params.responseId + "");
        downloadMap.put("positionName", params.positionName);
        downloadMap.put("app_id", XmAdSdk.InstanceHolder.getInstance().config.getAppId());

        if (event == 6 || event == 5 || event == 17 || event == 20 || event == 21) {
            downloadMap.put("installed", params.installed + "");
        }

        if (!TextUtils.isEmpty(params.installSource)) {
            downloadMap.put("installSource", params.installSource);
        }

        downloadMap.put("adDownloaderType", "1");

        if (params.downloadProgressBarClickType != 0) {
            downloadMap.put("txmDownloadProgressBarClickType", params.downloadProgressBarClickType + "");
        }

        downloadMap.put("txmInstallPackageName", params.installPackageName);

        if (event == 2 || event == 6) {
            downloadMap.put("txmIsForeground",
                    AdCommonUtils.isAppForeground(XmAdSdk.InstanceHolder.getInstance().context) ? "1" : "0");
        }

        if (event == 1) {
            downloadMap.put("txmNotifyPermission",
                    NotificationHelper.areNotificationsEnabled(XmAdSdk.InstanceHolder.getInstance().context) ? "1" : "0");
        }

        // The Settings read happens only while no ID is cached. A failed read leaves androidId
        // null, and the key is then put with a null value.
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(XmAdSdk.InstanceHolder.getInstance().context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        downloadMap.put("androidId", androidId);

        if (!TextUtils.isEmpty(params.downloadTitle)) {
            downloadMap.put("txmApkMD5", params.downloadTitle);
        }
        if (params.sourceType > 0) {
            downloadMap.put("shadowRes", params.sourceType + "");
        }

        // For these events the installed app's versionName is sent. If the package lookup or the
        // versionName read throws, "unknown" is sent instead.
        if (event == 5 || event == 21 || event == 17 || event == 20) {
            try {
                PackageInfo packageInfo = PackageHelper.getInstalledPackageInfo(XmAdSdk.InstanceHolder.getInstance().context, params.installPackageName);
                downloadMap.put("installPackageVersion", "" + packageInfo.versionName);
            } catch (Exception e) {
                e.printStackTrace();
                downloadMap.put("installPackageVersion", "unknown");
            }
        }
        // Events 17 and 20 send params.deepLink and params.sourceUrl under the old ad item id and
        // old response id keys.
        if (event == 17 || event == 20) {
            downloadMap.put("oldAdItemId", params.deepLink);
            downloadMap.put("oldResponseId", params.sourceUrl);
        }

        // The error map's toString is cut to its first 1000 characters before URL encoding. The
        // encoded value can still be longer than 1000 characters.
        if (errMap != null) {
            Logger2.verbose("-------msg", "errMap -> encode =  " + URLEncoder.encode(errMap.toString()));
            String jsonInfo = errMap.toString();
            if (jsonInfo != null && jsonInfo.length() > 1000) {
                jsonInfo = jsonInfo.substring(0, 1000);
            }
            downloadMap.put("errorInfo", URLEncoder.encode(jsonInfo));
        }

        if (params.sceneId > 0) {
            downloadMap.put("sceneId", params.sceneId + "");
        }

        DownloadReporter.sendReport(downloadMap);
    }

    private static void sendReport(Map<String, String> reportMap) {
        ApiClient.getInstance().getAsync(getReportUrl(), reportMap, null, null);
    }

    private static String getReportUrl() {
        // Picks the base URL by environment, and the production base can be overridden with the
        // adsdk.action.url system property. "ad-action/download" is appended to whichever base is
        // chosen.
        return ApiUrls.selectByEnvironment(System.getProperty("adsdk.action.url", "http://ad.adsdk.example/"), "http://ops.test.adsdk.example/", "http://ops.test.adsdk.example/") + "ad-action/download";
    }
}
