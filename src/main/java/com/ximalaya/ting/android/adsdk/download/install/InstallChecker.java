package com.ximalaya.ting.android.adsdk.download.install;

import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;

/**
 * Run at the SDK's start: sets up the download manager, which loads the saved downloads and
 * listens for installed packages, so installs are seen while the SDK runs.
 */
public final class InstallChecker {

    /**
     * Holder idiom: the instance is made on the first getInstance, and class initialisation makes
     * that thread-safe.
     */
    public static final class Holder {
        private static final InstallChecker INSTANCE = new InstallChecker();

        private Holder() {
        }

        public static InstallChecker getInstance() {
            return INSTANCE;
        }
    }

    private InstallChecker() {
    }

    public void checkIsInstall() {
        XmDownloadTaskManager.getInstance().init();
    }
}
