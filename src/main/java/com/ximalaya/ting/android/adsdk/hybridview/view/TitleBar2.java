/*
 * Contract for a releasable title bar: exposes its View, manages menu items keyed by string id,
 * sets the title and integer states, shows loading progress, and takes a back callback that
 * returns a boolean.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.view.View;

public interface TitleBar2 extends Releasable {
    interface BackListener {
        boolean onBack();
    }

    public View getView();

    public MenuItemHolder getMenuItem(String id);

    public void addMenuItem(MenuItemHolder itemHolder);

    public void removeMenuItem(String id);

    public void setTitle(String title);

    public void clearTitle();

    public void setTitleState(int titleState);

    public void setLoadingProgress(int progress);

    public void setProgressBarState(int progressBarstate);

    public void setCloseState(int closeState);

    public void setOnBackListener(BackListener backListener);
}
