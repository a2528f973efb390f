/*
 * Reads device and install facts: the manifest channel, the network's country code, a random id
 * kept in preferences for each install, and the app's version name; the channel, country and
 * version lookups fall back to "" when unavailable.
 */
package com.smart.app.jijia.novel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.smart.app.jijia.novel.data.PreferenceUtil;

import java.util.UUID;

public class DeviceInfo {

    /** The channel named by the manifest's meta-data CHANNEL. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any meta-data type is accepted and turned into text, so a numeric CHANNEL such as
            // 1001 becomes "1001".
            Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
            if (channel != null) return channel.toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Missing meta-data, a missing key or a failed package lookup all give "".
        return "";
    }

    /** The mobile country code of the network, or "" without one. */
    public static String getMcc(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getNetworkOperator();
        // The operator string begins with the three-digit mobile country code, so a five-character
        // value keeps its first three characters; a shorter or missing value gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /** A random id made once per install. */
    public static synchronized String getUid(Context context) {
        // The id lasts as long as the stored preference does.
        String uid = PreferenceUtil.getString("uid", "");
        if (uid.isEmpty()) {
            // A UUID with its dashes removed: 32 hex characters.
            uid = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtil.putString("uid", uid);
        }
        return uid;
    }

    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
