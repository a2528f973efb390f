/*
 * Cancel-button action of the delete confirmation dialog. It reaches the fragment through the
 * DeleteClickListener that built the dialog and only dismisses it, so the selection is left as it
 * was.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import com.ximalaya.ting.android.adsdk.view.CommonDialog;

final class DeleteCancelCallback implements CommonDialog.ButtonCallback {

    private final DeleteClickListener clickListener;

    DeleteCancelCallback(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAction() {
        clickListener.that.confirmDlg.dismiss();
    }
}
