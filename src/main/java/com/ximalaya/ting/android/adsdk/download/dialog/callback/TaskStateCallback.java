package com.ximalaya.ting.android.adsdk.download.dialog.callback;

/**
 * Events of a download dialog: shown, confirmed, closed, and onFinish (back press, or the
 * privacy link in DownloadConfirmDialog).
 */
public interface TaskStateCallback {
    void onShow();

    void onConfirm();

    void onClose();

    void onFinish();
}
