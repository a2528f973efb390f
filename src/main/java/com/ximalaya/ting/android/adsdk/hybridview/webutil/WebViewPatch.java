/*
 * Strips three named JavaScript interfaces from a HybridWebView on API levels below 19, and keeps
 * a private cached check of whether the installed Android System WebView needs a patch, using the
 * same rules as HybridUtils.
 */
package com.ximalaya.ting.android.adsdk.hybridview.webutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ximalaya.ting.android.adsdk.hybridview.HybridWebView;

public final class WebViewPatch {

    private static final String TAG = "WebViewPatch";

    /**
     * Null until a decisive check; after that needsPatch returns it without another package
     * lookup.
     */
    private static Boolean cachedResult;

    private static boolean needsPatch(final Context context) {
        if (cachedResult != null) {
            return cachedResult;
        }

        if(Build.VERSION.SDK_INT < 21) {
            cachedResult = Boolean.FALSE;
            return cachedResult;
        }

        if (context == null) {
            // Not cached, so a later call with a non-null context still runs the check.
            return false;
        }

        try {
            final PackageInfo pinfo = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            android.util.Log.d(TAG, "Android System WebView version name: " + pinfo.versionName);
            android.util.Log.d(TAG, "Android System WebView version code: " + pinfo.versionCode);
            final int version = pinfo.versionCode;
            // Codes strictly above the threshold cache true; a missing package caches false, and
            // any other Exception or Error caches true.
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

    /**
     * Removes the searchBoxJavaBridge_ and accessibility JavaScript interfaces below Android KitKat.
     *
     * @param webView webview
     */
    public static void applyPatch(final HybridWebView webView) {
        // Runs below API 19 only, and webView must be non-null.
        if (Build.VERSION.SDK_INT < 19) {
            // For adapters from WebViewWrapperFactory, each name is forwarded to the wrapped
            // view's removeJavascriptInterface.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

}
