/*
 * Handles the delete button. It shows a toast when nothing is selected; otherwise it builds a
 * confirmation dialog and stores it on the fragment, where the cancel, confirm and dismiss
 * callbacks, which each hold this listener, can reach it.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import android.view.View;
import android.widget.Toast;

import com.ximalaya.ting.android.adsdk.view.CommonDialog;

final class DeleteClickListener implements View.OnClickListener {

    /**
     * Package-visible so the dialog callbacks can reach the fragment's state through this
     * listener.
     */
    final DownloadListFragment that;

    DeleteClickListener(DownloadListFragment fragment) {
        this.that = fragment;
    }

    @Override
    public void onClick(View view) {
        if (that.selectList.size() <= 0) {
            Toast.makeText(that.getContext(), "请选择任务", Toast.LENGTH_SHORT).show();
            return;
        }
        // A dialog already on screen means a second tap would stack another one, so the tap is
        // ignored.
        if (that.confirmDlg != null && that.confirmDlg.isShowing()) {
            return;
        }
        // Stored on the fragment so that toFinish and the cancel callback can dismiss it later.
        that.confirmDlg = new CommonDialog(that.getActivity());
        that.confirmDlg.setDismissListener(new DeleteDismissListener(this));
        that.confirmDlg.setTitle("删除");
        that.confirmDlg.messageText = "确认删除所选应用吗？";
        that.confirmDlg.setOkAction("确认", new DeleteConfirmCallback(this))
                .setCancelTextAndCallback("取消", new DeleteCancelCallback(this))
                .setupOkAndCancel();
    }
}
