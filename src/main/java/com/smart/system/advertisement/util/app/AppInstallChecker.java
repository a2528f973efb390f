package com.smart.system.advertisement.util.app;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

public final class AppInstallChecker {
    private AppInstallChecker() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0: only the package's existence matters. NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether an SDK version is none of the unsupported ones (comma-separated), as the callers'
     * unsupportSDK names them; an empty list accepts every version.
     */
    public static boolean isVersionSupported(String version, String unsupportSDK) {
        // Each entry must match exactly, with no trimming. With "1.2, 1.3", version "1.3" still
        // counts as supported because of the space. unsupportSDK must not be null.
        return !Arrays.asList(unsupportSDK.split(",")).contains(version);
    }
}
