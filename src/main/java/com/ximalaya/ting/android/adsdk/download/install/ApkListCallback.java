/*
 * Receives the AdOtherInstallApkList config value and queues an ApkListParseTask through
 * TaskManager.runNormal to parse it into the manager's installStates.
 */
package com.ximalaya.ting.android.adsdk.download.install;

import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.config.ValueCallback2;

public final class ApkListCallback implements ValueCallback2 {
    final InstallRecordManager recordManager;

    public ApkListCallback(InstallRecordManager manager) {
        this.recordManager = manager;
    }

    @Override
    public final void accept(Object o) {
        // The value is cast to String, so a non-String value throws ClassCastException here.
        startParse((String) o);
    }

    private void startParse(String str) {
        TaskManager.getInstance().runNormal(new ApkListParseTask(this, str));
    }
}
