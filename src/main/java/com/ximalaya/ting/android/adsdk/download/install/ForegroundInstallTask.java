/*
 * Holds the download, the activity and a callback, and on run asks XmDownloadTaskManager's
 * singleton to install using that activity. An absent or finishing activity makes run do nothing.
 * The callback hears of a failure only when install returns false.
 */
package com.ximalaya.ting.android.adsdk.download.install;

import android.app.Activity;

import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

/**
 * Starts the install of a finished download from the activity that came to the foreground; a
 * failed start goes to the callback.
 */
public final class ForegroundInstallTask implements Runnable {

    private final XmDownloadInfo info;
    private final Activity activity;
    private final XmDownloadTaskManager.Callback callback;

    public ForegroundInstallTask(XmDownloadInfo info, Activity activity, XmDownloadTaskManager.Callback callback) {
        this.info = info;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // No callback on this path: a skipped install is not reported as a failure.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!XmDownloadTaskManager.getInstance().install(activity, info, false) && callback != null) {
            callback.onInstallFailed(info);
        }
    }
}
