package com.ximalaya.ting.android.adsdk.bridge.importsdk;

/** A vertically paging IViewPager (ImportViewHelper.getVerticalViewPager). */
public interface IVerticalViewPager extends IViewPager {
}
