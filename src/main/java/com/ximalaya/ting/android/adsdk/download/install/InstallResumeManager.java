package com.ximalaya.ting.android.adsdk.download.install;

import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers finished downloads whose app is not installed yet, so that a later click on an ad for
 * the same app installs the file that is already there.
 */
public final class InstallResumeManager {

    /**
     * How long after a download the install is checked.
     */
    private static final long CHECK_DELAY_MS = 10000;

    private static final InstallResumeManager INSTANCE = new InstallResumeManager();

    /**
     * Maps package name to the only-key of its last finished download; a new download of the same
     * package replaces the key. It is concurrent because the delayed check runs on a background
     * thread.
     */
    private final Map<String, String> pendingInstalls = new ConcurrentHashMap<>();

    private InstallResumeManager() {
    }

    public static InstallResumeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Records the finished download of packageName and, after a while, forgets it if the app got
     * installed.
     */
    public void postResumeInstallTask(final String packageName, String onlyKey) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(onlyKey)) {
            return;
        }
        pendingInstalls.put(packageName, onlyKey);
        // If the app is still not installed after the delay, the entry stays until
        // getFailedOnlyKey finds the app installed.
        TaskManager.getInstance().postBackgroundDelay(new Runnable() {
            @Override
            public void run() {
                if (PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context, packageName)) {
                    pendingInstalls.remove(packageName);
                }
            }
        }, CHECK_DELAY_MS);
    }

    /**
     * The only-key of an earlier finished download of the same app that is still not installed,
     * else null.
     */
    public String getFailedOnlyKey(XmDownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.packageName)) {
            return null;
        }
        String onlyKey = pendingInstalls.get(info.packageName);
        // A key equal to the asking download's own is not an earlier download, so it gives null
        // too.
        if (onlyKey == null || TextUtils.equals(onlyKey, info.onlyKey())) {
            return null;
        }
        // Installed since it was recorded: the entry is forgotten, so later asks for the package
        // return early.
        if (PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context, info.packageName)) {
            pendingInstalls.remove(info.packageName);
            return null;
        }
        return onlyKey;
    }
}
