/*
 * Toggles the fragment's edit mode and lets updateEditMode refresh the list, select bar and button
 * text. When no tasks are listed it shows a toast instead, so this listener never enters edit mode
 * on an empty list.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import android.view.View;
import android.widget.Toast;

/**
 * 编辑按钮事件
 */
final class EditClickListener implements View.OnClickListener {

    private final DownloadListFragment that;

    EditClickListener(DownloadListFragment fragment) {
        this.that = fragment;
    }

    @Override
    public void onClick(View view) {
        if (that.downloadInfos != null && that.downloadInfos.size() > 0) {
            that.isEditStatus = !that.isEditStatus;
            that.updateEditMode();
        } else {
            Toast.makeText(that.getContext(), "没有可编辑的任务", Toast.LENGTH_SHORT).show();
        }
    }
}
