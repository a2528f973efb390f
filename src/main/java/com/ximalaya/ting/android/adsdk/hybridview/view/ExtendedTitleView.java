/*
 * Adds title visibility and back-button control to the title bar contract.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

public interface ExtendedTitleView extends TitleBar2 {

    boolean isTitleVisible();

    void showBackButton();

    void hideBackButton();

}
