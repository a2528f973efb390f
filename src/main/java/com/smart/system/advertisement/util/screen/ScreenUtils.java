/*
 * Reads the display size and builds the JSON object of shared app and device fields: app id,
 * package, version name, model, SDK level and screen size in pixels. The app id is held statically
 * and appears only after saveAppId; until then it is the empty string.
 */
package com.smart.system.advertisement.util.screen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen size, and the common parameters sent with each config request and statistics batch.
 */
public final class ScreenUtils {
    private static String sAppId = "";

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Keeps the app id that the common parameters carry. */
    public static void saveAppId(String appId) {
        // Null is stored as empty, so the appId key is always present in the JSON.
        sAppId = appId == null ? "" : appId;
    }

    public static JSONObject getCommonParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("appId", sAppId);
            params.put("pkg", context.getPackageName());
            // The version falls back to empty when the package lookup throws or versionName is
            // null.
            String version = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = info.versionName;
            } catch (Exception ignored) {
                // no version known
            }
            params.put("ver", version == null ? "" : version);
            params.put("model", Build.MODEL);
            // The API level is sent as an int, for example 30, not as the release name.
            params.put("os", Build.VERSION.SDK_INT);
            params.put("sw", getScreenWidth(context));
            params.put("sh", getScreenHeight(context));
        } catch (JSONException ignored) {
            // keys are plain strings
        }
        return params;
    }
}
