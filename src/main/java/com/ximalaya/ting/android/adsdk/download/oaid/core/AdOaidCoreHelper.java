/*
 * Holds one eagerly created instance and answers each call afresh from the package manager, using
 * the context kept by XmAdSdk. The result pairs the device manufacturer with the package of the
 * first service that answers the OpenID intent action.
 */
package com.ximalaya.ting.android.adsdk.download.oaid.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Pair;

import com.ximalaya.ting.android.adsdk.XmAdSdk;

import java.util.List;

/**
 * Finds the device's advertising-id (OAID) provider: the vendor and package of the app that serves
 * the OpenID service, sent in the ad cookie as adPI and adPN. Null when the device has none.
 */
public final class AdOaidCoreHelper {

    private static final String OPEN_ID_ACTION = "com.uodis.opendevice.OPENIDS_SERVICE";

    private static final AdOaidCoreHelper INSTANCE = new AdOaidCoreHelper();

    private AdOaidCoreHelper() {
    }

    public static AdOaidCoreHelper getInstance() {
        return INSTANCE;
    }

    public Pair<String, String> getAdPackagePair() {
        Context context = XmAdSdk.getInstance().context;
        if (context == null) {
            return null;
        }
        try {
            List<ResolveInfo> services = context.getPackageManager()
                    .queryIntentServices(new Intent(OPEN_ID_ACTION), 0);
            // Only the first match is used; a null list, no match or a missing serviceInfo gives
            // null.
            if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
                return null;
            }
            String packageName = services.get(0).serviceInfo.packageName;
            return new Pair<>(android.os.Build.MANUFACTURER, packageName);
        } catch (Exception e) {
            return null;
        }
    }
}
