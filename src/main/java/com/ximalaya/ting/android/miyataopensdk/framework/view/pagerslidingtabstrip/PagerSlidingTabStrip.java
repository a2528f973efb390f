/*
 * Builds one centered text tab per adapter page inside a horizontal container, and keeps the
 * current page's tab colored and selected. setViewPager stores the pager, listens for page changes
 * and builds the tabs. notifyDataSetChanged rebuilds the tabs from scratch, and updateTabStyles
 * recolors them after a page change or a setCurrentItem call. Tabs exist only once a pager with an
 * adapter has been set.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.pagerslidingtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager; tapping a tab shows its page, and the tab of
 * the current page is highlighted.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Opaque ARGB text colors: the first for the current tab, the second for every other tab.
     */
    private static final int SELECTED = 0xFFF86442;
    private static final int NORMAL = 0xFF333333;

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private boolean shouldExpand;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets an expanded row stretch to the strip's full width when the
        // tabs together are narrower than the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }
        });
        notifyDataSetChanged();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    /**
     * Moves the pager when one is set, then restyles at once instead of waiting for the
     * page-change callback.
     */
    public void setCurrentItem(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        }
        updateTabStyles();
    }

    public void notifyDataSetChanged() {
        // Each call drops the old tabs first, so without a pager or adapter the strip is left
        // empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(pad, 0, pad, 0);
            // position is a final copy made per iteration, so each tab's click goes to its own
            // page.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Expanded tabs share the width equally through zero width and weight 1. Otherwise
            // each tab is as wide as its text plus 12dp of padding on each side.
            LinearLayout.LayoutParams lp = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        // With no pager, -1 matches no index, so every tab gets the normal style.
        int current = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == current ? SELECTED : NORMAL);
            tab.setSelected(i == current);
        }
    }
}
