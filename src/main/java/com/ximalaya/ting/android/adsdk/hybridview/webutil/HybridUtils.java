/*
 * Decides whether a WebView patch is needed from the API level and the installed Android System
 * WebView version code, and keeps the first decisive answer in a static field so later calls skip
 * the package lookup.
 */
package com.ximalaya.ting.android.adsdk.hybridview.webutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public final class HybridUtils {

    private static Boolean cachedResult;
    private static final String TAG = "comp_webview_patch";

    public static boolean isWebViewPatchNeeded(final Context context) {
        if (cachedResult != null) {
            return cachedResult;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cachedResult = Boolean.FALSE;
            return cachedResult;
        }

        // A null context returns false without caching, so a later call with a context still
        // performs the check.
        if (context == null) {
            return false;
        }

        try {
            final PackageInfo pinfo = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            Log.d(TAG, "Android System WebView version name: " + pinfo.versionName);
            Log.d(TAG, "Android System WebView version code: " + pinfo.versionCode);
            final int version = pinfo.versionCode;
            // Only version codes strictly above this threshold cache true; an equal code caches
            // false.
            if (version > 246011700) {
                cachedResult = Boolean.TRUE;
            } else {
                cachedResult = Boolean.FALSE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("webbug", "Android System WebView is not found");
            cachedResult = Boolean.FALSE;
        } catch(Exception e) {
            cachedResult = Boolean.TRUE;
        } catch (Error error) {
            cachedResult = Boolean.TRUE;
        }

        return cachedResult;
    }
}
