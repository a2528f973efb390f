/*
 * Holds process-wide static settings: the application, the debug flag, the image loader and the
 * user-agent suffix. init must run first, or getApplication and getImageLoader return null and
 * getResourceId cannot resolve anything.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.app.Application;
import android.content.Context;

public final class HybridSdk {

    private static Application appContext ;
    private static boolean debugEnabled;
    private static  ImageLoader imageLoader;
    private static String userAgentSuffix = "ad_sdk";

    /**
     *
     * @param app           应用的application
     * @param isDebug       是否为debug版
     * @param loader        图片加载器
     */
    public static void init(Context app, boolean isDebug, ImageLoader loader) {
        // Stores the application context rather than the passed context, so a passed Activity is
        // not retained; the cast throws if that context is not an Application.
        appContext = (Application) app.getApplicationContext();
        debugEnabled = isDebug;
        imageLoader = loader;
    }

    public static String getUserAgentSuffix(){
        return userAgentSuffix;
    }

    public static Application getApplication(){
        return appContext;
    }

    public static ImageLoader getImageLoader(){
        return imageLoader;
    }

    private static String getPackageNameOrDefault() {
        return appContext == null ? "com.ximalaya.ting.android.adsdk.hybridview" : appContext.getPackageName();
    }

    private static int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    public static int getResourceId(String name, String type) {
        // Looks the name up in the host app's package, returns -1 before init, and returns 0 from
        // getIdentifier when nothing matches.
        if (appContext != null) {
            String pkName = appContext.getPackageName();
            return appContext.getResources().getIdentifier(name, type, pkName);
        } else {
            return -1;
        }
    }

    private static void setDebug(boolean isDebug) {
        HybridSdk.debugEnabled = isDebug;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void setUserAgentSuffix(String suffix) {
        userAgentSuffix = suffix;
    }

}
