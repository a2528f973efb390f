/*
 * Single callback taking a package name; InstallRecordManager implements it to report installs.
 */
package com.ximalaya.ting.android.adsdk.download.listener;

public interface InstallPackageListener {
    void onOtherInstall(String packageName);
}
