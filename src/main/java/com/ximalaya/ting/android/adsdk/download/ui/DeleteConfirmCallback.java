/*
 * Runs when deletion is confirmed. It drops each selected wrapper from the visible list and asks
 * the task manager to remove the matching task, looked up again by onlyKey. It then clears the
 * selection, leaves edit mode, and refreshes the list, the edit controls and the space summary.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.view.CommonDialog;

final class DeleteConfirmCallback implements CommonDialog.ButtonCallback {

    private final DeleteClickListener clickListener;

    DeleteConfirmCallback(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onAction() {
        for (DownloadInfoWrapper item : this.clickListener.that.selectList) {
            this.clickListener.that.downloadInfos.remove(item);
            Logger2.info("---------msg", " 要删除的数据有  app name --- " + item.name);
            if (item != null) {
                // The task manager receives the task it returns for the wrapper's onlyKey, not the
                // wrapper itself.
                XmDownloadTaskManager.getInstance().remove(
                        this.clickListener.that.getContext(),
                        XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(item.onlyKey())
                );
            }
        }

        this.clickListener.that.selectList.clear();
        this.clickListener.that.adapter.notifyDataSetChanged();
        // Edit mode is switched off before updateEditMode runs, so the select bar hides and the
        // edit button text reverts.
        this.clickListener.that.isEditStatus = false;
        this.clickListener.that.isSelectAll = false;
        this.clickListener.that.updateEditMode();
        this.clickListener.that.updateSpaceInfo();
    }
}
