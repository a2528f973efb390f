package com.smart.system.advertisement.util.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class AppInstallChecker {
    private AppInstallChecker() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether an SDK version (dotted numbers) is at least the minimum; an empty minimum accepts
     * every version.
     */
    public static boolean isVersionSupported(String version, String minVersion) {
        if (TextUtils.isEmpty(minVersion)) {
            return true;
        }
        String[] a = version.split("\\.");
        String[] b = minVersion.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return true;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
