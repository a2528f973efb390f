/*
 * Builds the home screen only after PrivacyAgreementHelper reports back, and finishes the activity
 * on its other outcome. initTabs fills fragments and tabViews in the same order, so index i names
 * the same tab in both, and the pager adapter serves pages from fragments. Selection flows one
 * way: a tab click calls selectTab, which moves the pager, and the pager's page-change callback
 * calls onTabSelected, which updates the tab highlight and each fragment's focus flag. Fragments
 * the FragmentManager restored are reused in place of new ones.
 */
package com.smart.app.jijia.novel.activity;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smart.app.jijia.novel.BaseFragment;
import com.smart.app.jijia.novel.PrivacyAgreementHelper;
import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.TabItem;
import com.smart.app.jijia.novel.bookcity.BookCityFragment;
import com.smart.app.jijia.novel.bookshelf.BookShelfFragment;
import com.smart.app.jijia.novel.recommend.RecommentFragment;
import com.smart.app.jijia.novel.widget.TabItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: after the user has accepted the privacy terms it shows the bookshelf, recommend
 * and book-city tabs in a pager, with a bottom bar of tab items.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Index of the recommend tab, which is shown first.
     */
    private static final int DEFAULT_TAB = 1;
    private ViewPager viewPager;
    private LinearLayout tabBar;
    /**
     * Indexed by pager position; it must stay in the same order as tabViews.
     */
    private final List<BaseFragment> fragments = new ArrayList<>();
    private final List<TabItemView> tabViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.view_pager);
        tabBar = findViewById(R.id.tab_bar);
        // onAgreed builds the tabs whatever its argument is, and onResult closes the activity;
        // until one of them runs, the pager has no adapter.
        PrivacyAgreementHelper.checkUserAuth(this, new PrivacyAgreementHelper.AuthCallback() {
            @Override
            public void onAgreed(boolean agreed) {
                initTabs();
            }

            @Override
            public void onResult(String reason) {
                finish();
            }
        });
    }

    private void initTabs() {
        // Positions 0–2 here must match the order of the addTab calls below and the indices
        // documented on selectTab.
        fragments.add(restoredOr(0, BookShelfFragment.newInstance("bookshelf")));
        fragments.add(restoredOr(1, RecommentFragment.newInstance("recommend")));
        fragments.add(restoredOr(2, BookCityFragment.newInstance("bookcity")));
        addTab(getString(R.string.tab_bookshelf), R.drawable.tab_bookshelf_normal, R.drawable.tab_bookshelf_selected);
        addTab(getString(R.string.tab_recommend), R.drawable.tab_recommend_normal, R.drawable.tab_recommend_selected);
        addTab(getString(R.string.tab_bookcity), R.drawable.tab_bookcity_normal, R.drawable.tab_bookcity_selected);

        // the first tab is chosen before the pages exist, so it counts as no click
        onTabSelected(DEFAULT_TAB);
        // With three pages, a limit of 2 keeps every fragment alive, so switching tabs never
        // recreates one.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed and the
        // others stay started; setFocusInViewPager separately tells each fragment whether it is
        // current.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // Added after the direct onTabSelected call, so later changes in the current page, whether
        // swipes or tab clicks, reach onTabSelected through this listener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
        // Passing false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(DEFAULT_TAB, false);
    }

    /**
     * Looks for a fragment stored under the tag FragmentPagerAdapter gives its pages. For example,
     * pager id 42 and position 1 give "android:switcher:42:1". A BaseFragment found there is
     * reused, and the freshly created instance is dropped.
     */
    private BaseFragment restoredOr(int position, BaseFragment created) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + position);
        return f instanceof BaseFragment ? (BaseFragment) f : created;
    }

    private void addTab(String name, int iconNormal, int iconSelected) {
        TabItem item = new TabItem();
        item.name = name;
        item.iconNormal = iconNormal;
        item.iconSelected = iconSelected;
        // The typeId and the pager index are both the tab's position, read before the view is
        // added, so the first tab gets "0".
        item.typeId = String.valueOf(tabViews.size());
        final TabItemView view = new TabItemView(this);
        view.setTabItem(item);
        view.setName(name);
        view.setPagerIndex(tabViews.size());
        // The selected state is added first because StateListDrawable uses the first matching
        // state set, and the empty set matches every state.
        StateListDrawable icon = new StateListDrawable();
        icon.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(iconSelected));
        icon.addState(new int[]{}, getResources().getDrawable(iconNormal));
        view.imageView.setImageDrawable(icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pagerIndex is read at click time, and the click goes through the pager, so
                // onTabSelected runs from the page-change listener.
                selectTab(view.pagerIndex);
            }
        });
        // A width of 0 with weight 1 splits the bar evenly among the tabs.
        tabBar.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabViews.add(view);
    }

    /**
     * Marks exactly one tab and one fragment as current; a position outside the lists clears them
     * all.
     */
    private void onTabSelected(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setFocusInViewPager(i == position);
        }
    }

    /** Shows the tab at the index: 0 bookshelf, 1 recommend, 2 book city. */
    public void selectTab(int index) {
        // Out-of-range indices are ignored, and so is any call made before initTabs has run, while
        // fragments is still empty.
        if (index >= 0 && index < fragments.size()) {
            viewPager.setCurrentItem(index);
        }
    }
}
