package com.ximalaya.ting.android.adsdk.bridge.pageradapter;

import androidx.viewpager.widget.PagerAdapter;

/** The SDK's base for view pager adapters. */
public abstract class MyPagerAdapter extends PagerAdapter {
}
