/*
 * However the delete confirmation dialog is dismissed, this listener posts DeleteDismissRunnable
 * through TaskManager, so the translucent activity is closed on the UI thread.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import android.content.DialogInterface;

import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;

final class DeleteDismissListener implements DialogInterface.OnDismissListener {

    private final DeleteClickListener clickListener;

    DeleteDismissListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        TaskManager.getInstance().runOnUiThreadAuto(new DeleteDismissRunnable(this));
    }
}
