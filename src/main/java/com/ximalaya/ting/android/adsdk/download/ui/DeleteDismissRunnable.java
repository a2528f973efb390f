/*
 * UI-thread task queued by DeleteDismissListener after the delete dialog closes. It asks
 * TranslucentActivityManager to close the translucent activity and reads no other state.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import com.ximalaya.ting.android.adsdk.click.TranslucentActivityManager;

final class DeleteDismissRunnable implements Runnable {

    private final DeleteDismissListener dismissListener;

    DeleteDismissRunnable(DeleteDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void run() {
        TranslucentActivityManager.getInstance().closeTranslucentActivity();
    }
}
