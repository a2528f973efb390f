/*
 * Single callback, onPackageChanged, taking the changed package name.
 */
package com.ximalaya.ting.android.adsdk.download.listener;

public interface PackageChangeListener {
    void onPackageChanged(String pkg);
}
