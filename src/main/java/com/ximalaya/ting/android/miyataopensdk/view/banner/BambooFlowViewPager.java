/*
 * Plain ViewPager subclass with both the code and XML-inflation constructors and no added
 * behaviour.
 */
package com.ximalaya.ting.android.miyataopensdk.view.banner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The view pager of the banner views.
 */
public class BambooFlowViewPager extends ViewPager {
    public BambooFlowViewPager(Context context) {
        super(context);
    }

    public BambooFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
