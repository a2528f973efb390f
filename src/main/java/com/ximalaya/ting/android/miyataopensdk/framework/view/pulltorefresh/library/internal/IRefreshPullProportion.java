package com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.internal;

/**
 * Told how far the header has been pulled, as a share of its height.
 */
public interface IRefreshPullProportion {
    /**
     * proportion is pull distance over header height; 1 means pulled to its full height.
     */
    void onPullProportionChange(float proportion);
}
