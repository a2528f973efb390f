/*
 * Click handler for the back button; it closes the download list through the fragment's toFinish,
 * the same path a system back press takes.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private final DownloadListFragment that;

    BackClickListener(DownloadListFragment fragment) {
        this.that = fragment;
    }

    @Override
    public void onClick(View view) {
        that.toFinish();
    }
}
