/*
 * Flips the fragment's select-all flag, marks or unmarks each row through selectAll, sets the
 * button state and redraws the list.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener {

    private final DownloadListFragment that;

    SelectAllClickListener(DownloadListFragment fragment) {
        this.that = fragment;
    }

    @Override
    public void onClick(View view) {
        that.isSelectAll = !that.isSelectAll;
        that.selectAll(that.isSelectAll);
        that.selectAllBtn.setSelected(that.isSelectAll);
        // Clearing after deselection ensures selectList ends up empty, whatever selectAll's
        // per-item removal left behind.
        if (!that.isSelectAll) {
            that.selectList.clear();
        }

        that.adapter.notifyDataSetChanged();
    }
}
