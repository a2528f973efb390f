package com.ximalaya.ting.android.adsdk.download.install;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

import java.io.File;

/**
 * Decides whether the last finished download is installed when the app comes back to the
 * foreground: its file is there and its app is not installed.
 */
public final class ForegroundInstallChecker {

    private ForegroundInstallChecker() {
    }

    public static boolean shouldInstall(XmDownloadInfo info) {
        // Only finished downloads count, and a null info means there is nothing to install.
        if (info == null || info.status != XmDownloadInfo.Status.FINISHED) {
            return false;
        }
        File file = PackageHelper.getDownloadFile(info.path, info.fileName);
        // A missing or zero-length file counts as not downloaded, and an app that is already
        // installed is skipped so it is not installed again.
        return file.exists() && file.length() > 0
                && !PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context, info.packageName);
    }
}
