/*
 * Wraps a deferred download start: when onDone fires, it starts the download described by the
 * stored info through the stored task manager.
 */
package com.ximalaya.ting.android.adsdk.download.task;

import com.ximalaya.ting.android.adsdk.download.dialog.callback.DownloadDoneCallback;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

final class DownloadStartCallback implements DownloadDoneCallback {

    final XmDownloadTaskManager outer;
    final XmDownloadInfo info;

    DownloadStartCallback(XmDownloadTaskManager outer, XmDownloadInfo info) {
        this.outer = outer;
        this.info = info;
    }

    @Override
    public void onDone() {
        // Reads the manager's context at call time, not at construction.
        outer.start(outer.context, info);
    }
}
