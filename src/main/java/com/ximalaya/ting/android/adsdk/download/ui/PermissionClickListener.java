/*
 * Click handler for the install-permission banner. updatePermissionView attaches it only on
 * Android O and later, which meets the API level openInstallSettings requires.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import android.view.View;

final class PermissionClickListener implements View.OnClickListener {

    private final DownloadListFragment that;

    PermissionClickListener(DownloadListFragment fragment) {
        this.that = fragment;
    }

    @Override
    public void onClick(View view) {
        that.openInstallSettings();
    }
}
