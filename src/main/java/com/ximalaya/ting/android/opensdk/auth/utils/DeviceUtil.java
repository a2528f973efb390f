/*
 * Reads app and device facts through Android's PackageManager and Settings.Secure. Most lookups
 * signal failure by returning null or false instead of throwing. getSerialDeviceId is the
 * exception: it throws when neither Build.SERIAL nor ANDROID_ID gives a usable value. getDeviceId
 * keeps ANDROID_ID in a static field so repeat calls skip the content resolver.
 */
package com.ximalaya.ting.android.opensdk.auth.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtil {

    /**
     * Shared cache for getDeviceId; it stays null until a lookup succeeds, and an empty result is
     * retried on the next call because isEmpty treats it as unset.
     */
    private static String deviceId;

    /**
     * Returns the label of the given package, or null when the package is missing or the label is
     * not a String, since the failed cast also lands in the catch.
     */
    public static String getApplicationName(Context context, String packageName) {
        String applicationName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * 获取设备的ID，兼容各版本
     *
     * @return 返回设备ID
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        if (TextUtils.isEmpty(deviceId)) {
            try {
                // Exceptions are only logged, so a failed lookup returns the current cached value,
                // usually null, and the next call tries again.
                deviceId = Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    /**
     * 获取设备的唯一性的ID，兼容各版本
     *
     * @return 返回设备的唯一ID
     * @throws Exception 设备没有唯一序列号时抛出
     */
    @SuppressLint("NewApi")
    public static String getSerialDeviceId(Context context) throws Exception {
        String serialNum = null;
        // Build.SERIAL is read only above API level 9; otherwise serialNum stays null and the
        // ANDROID_ID fallback is used.
        if (Build.VERSION.SDK_INT > 9) {
            serialNum = Build.SERIAL;
        }

        // Example: a serial reported as "UNKNOWN" matches here, ignoring case, and is replaced by
        // ANDROID_ID.
        if (serialNum == null || serialNum.equalsIgnoreCase("unknown")) {
            serialNum = Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // The fallback is rejected when null, the literal "android_id", or one fixed value,
            // all compared ignoring case; an empty string is not rejected and is returned.
            if (serialNum == null || serialNum.equalsIgnoreCase("android_id") || serialNum.equalsIgnoreCase("9774d56d682e549c"))
                throw new Exception("FATAL!!!! - This device doesn't have a UNIQUE Serial Number");
        }
        return serialNum;
    }

    /**
     * True only when getPackageInfo finds the package; NameNotFoundException is logged and becomes
     * false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
