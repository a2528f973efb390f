/*
 * Callback pair for refreshing a list and for loading its next page.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload;

public interface IRefreshLoadMoreListener {

    void onRefresh();

    void onMore();
}
