/*
 * Static helpers for the ad download flow. They install a downloaded APK through an ACTION_VIEW
 * intent, read package info from an archive or from installed apps, launch an app's launcher
 * activity, and check installation state. They also derive download keys by hashing an ad's real
 * link and build temp and final file paths. shouldInterceptInstall checks the device model against
 * a list in the JSON config. Most methods catch exceptions and return false or null instead of
 * throwing.
 */
package com.ximalaya.ting.android.adsdk.download.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.HashUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.external.DownloadFileProvider;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PackageHelper {

    /**
     * Returns true only when an activity was found and started; it returns false for an empty
     * path, a missing file or a non-.apk name.
     */
    public static boolean installApk(Context context,String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }

        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return false;
        }

        // Upper-casing makes the suffix check case-insensitive, so both a.apk and a.APK pass.
        String fileName = apkFile.getName().toUpperCase();
        if (TextUtils.isEmpty(fileName) || !fileName.endsWith(".APK")) {
            return false;
        }

        try {

            Uri data;
            // From API 24 (N), the URI is a content URI built with the authority packageName +
            // ".adsdk.fileProvider"; below N, a plain file URI is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//针对7.0及以上build
                data = DownloadFileProvider.getUriForFile(context,
                        context.getPackageName() + ".adsdk.fileProvider", apkFile);
            } else {
                data = Uri.fromFile(apkFile);
            }
            // The MIME type is looked up from the URI's extension; it is null if the extension is
            // unknown.
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(data.toString());
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);

            Intent install = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags grants the installer read access to the content URI. addFlags below
                // then adds NEW_TASK without clearing it; reversing the two calls would drop
                // NEW_TASK.
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            install.setDataAndType(data, mimeTypeFromExtension);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Checking for a handler first returns false instead of letting startActivity throw
            // when no installer resolves.
            if (install.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(install);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("err!!!", e.toString());
        }

        return false;
    }


    /**
     * Returns null when the archive cannot be parsed or has no application info.
     */
    public static String getArchivePackageName(Context context,String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (packageArchiveInfo != null) {
                if (packageArchiveInfo.applicationInfo != null) {
                    try {
                        return packageArchiveInfo.applicationInfo.packageName;
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PackageInfo getArchivePackageInfo(Context context,String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * context is used outside the try block, so it must not be null. An unknown package is caught
     * and yields null.
     */
    public static PackageInfo getInstalledPackageInfo(Context context,String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Launches the first launcher activity resolved for the package; it returns false for an empty
     * name, a null context or no launcher activity.
     */
    public static boolean launchApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }
        try {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageName);
            List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);
            if (resolveInfoList == null || resolveInfoList.size() == 0) {
                return false;
            }
            Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
            ResolveInfo resolveInfo = iterator.next();
            if (resolveInfo != null) {
                String pName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                Intent launch = new Intent(Intent.ACTION_MAIN);
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName com = new ComponentName(pName, className);
                launch.setComponent(com);
                context.startActivity(launch);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * A NameNotFoundException means not installed; any other exception is logged and also reported
     * as false.
     */
    public static boolean isAppInstalled(Context context,String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            Logger2.error("err!!!", e.toString());
            return false;
        }
        return packageInfo != null;
    }


    /**
     * Divides by 1024 until the value drops below 1024, e.g. 1536 gives 1.5K and 1048576 gives
     * 1.0M. String.format uses the default locale, so the decimal separator may vary.
     */
    private static String formatFileSize(double sizeInBytes) {
        final int UNIT_SIZE = 1024;
        if (sizeInBytes < UNIT_SIZE) { //b
            return String.format("%.1f", sizeInBytes) + "B";
        }

        double kiloBytes = sizeInBytes / UNIT_SIZE;
        if (kiloBytes < UNIT_SIZE) {
            return String.format("%.1f", kiloBytes) + "K";
        }

        double megaBytes = kiloBytes / UNIT_SIZE;
        if (megaBytes < UNIT_SIZE) { //MB
            return String.format("%.1f", megaBytes) + "M";
        }

        double gigaBytes = megaBytes / UNIT_SIZE;
        return String.format("%.1f", gigaBytes) + "G";
    }

    @Nullable
    private static String getRealLinkKey(AdSDKAdapterModel data){
        if (data == null || TextUtils.isEmpty(data.getRealLink())) {
            return null;
        }
        return HashUtils.hashString(data.getRealLink());
    }

    private static String hashKey(String value) {
        return HashUtils.hashString(value);
    }

    /**
     * The in-progress file is named after the download key with a .temp suffix.
     */
    public static File getTempFile(String directory, String key) {
        return new File(directory, key + ".temp");
    }

    /**
     * The finished download: the file name in the download directory.
     */
    public static File getDownloadFile(String directory, String fileName) {
        return new File(directory, fileName);
    }

    /**
     * Two downloads match when the hash of the ad's real link equals the info's only-key; either
     * argument being null gives false.
     */
    private static boolean isSameDownload(FeedAd data, XmDownloadInfo info) {
        return info != null && data != null && TextUtils.equals(getDownloadKey(data), info.onlyKey());
    }

    /**
     * The same hash of the real link that serves as a download's only-key, so one link maps to one
     * download.
     */
    public static String getDownloadKey(FeedAd data) {
        if (data == null || TextUtils.isEmpty(data.realLink)) {
            return null;
        }
        return HashUtils.hashString(data.realLink);
    }

    /**
     * Returns true when the "interceptModel" array in the InstallInterceptModelList config
     * contains Build.MODEL, compared ignoring case. A missing config, a missing array or an error
     * all give false.
     */
    public static boolean shouldInterceptInstall(){
        try {
            String record = "InstallInterceptModelList";

            JSONObject jsonObject = JsonConfigStore.ConfigInstanceHolder.getInstance().getJsonObject(record);
            if (jsonObject == null) {
                return false;
            }

            Logger2.debug("-------msg", " ---- 222 拦截设备 :  " + jsonObject);
            JSONArray array = jsonObject.optJSONArray("interceptModel");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String itemStr = array.optString(i);
                    if (!TextUtils.isEmpty(itemStr) && itemStr.equalsIgnoreCase(Build.MODEL)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
