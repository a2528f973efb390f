/*
 * Single no-argument callback, onDone, signalling completion to whoever supplied it.
 */
package com.ximalaya.ting.android.adsdk.download.dialog.callback;

public interface DownloadDoneCallback {
    void onDone();
}
