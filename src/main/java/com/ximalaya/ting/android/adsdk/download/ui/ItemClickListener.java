/*
 * Click handler the adapter binds to each row, capturing that row's wrapper. In edit mode a tap
 * only toggles the row's selection. Otherwise the row's status chooses a task manager action that
 * matches the button label the adapter shows for that status.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import android.view.View;

import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;

final class ItemClickListener implements View.OnClickListener {

    private final DownloadListFragment that;
    private final DownloadInfoWrapper item;

    ItemClickListener(DownloadListFragment fragment, DownloadInfoWrapper info) {
        this.that = fragment;
        this.item = info;
    }

    @Override
    public void onClick(View view) {
        if (item == null) {
            return;
        }
        // Edit mode takes priority, so a tap made while selecting never starts or pauses a
        // download.
        if (that.isEditStatus) {
            that.toggleItem(item);
        } else {
            // Each branch fetches the task again by onlyKey before acting; statuses without a case
            // fall to default and are ignored.
            switch (item.status) {
                case 0:
                    //下载
                    XmDownloadTaskManager.getInstance().start(
                            that.getContext(),
                            XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(item.onlyKey())
                    );
                    break;
                case 2:
                    //暂停
                    XmDownloadTaskManager.getInstance().pause(
                            that.getContext(),
                            XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(item.onlyKey())
                    );
                    break;
                case 3:
                    //安装
                    XmDownloadTaskManager.getInstance().install(
                            that.getContext(),
                            XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(item.onlyKey()),
                            true
                    );
                    break;
                case 4:
                    //继续下载
                    XmDownloadTaskManager.getInstance().reStart(
                            that.getContext(),
                            XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(item.onlyKey())
                    );
                    break;
                // A task with status 5, labelled retry in the adapter, is restarted the same way
                // as a paused one.
                case 5:
                    XmDownloadTaskManager.getInstance().reStart(
                            that.getContext(),
                            XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(item.onlyKey())
                    );
                    break;
                default:
                    break;
            }
        }
    }
}
