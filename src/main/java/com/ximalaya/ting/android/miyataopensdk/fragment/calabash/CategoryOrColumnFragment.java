/*
 * Shows one category or column as three sorted listing tabs. It reads the page parameters from its
 * arguments, builds one argument bundle per sort key for CategoryOrColumnListFragment, and puts
 * those pages in a ViewPager with a sliding tab strip. Because buildTabArguments copies the
 * fields, the arguments must be read before any tab is built. Page-view, tab-click and page-exit
 * statistics are sent under the "contentList" page name, and the title of the last selected tab is
 * kept in tabName for them.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.calabash;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.TabCommonAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.MyViewPager;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pagerslidingtabstrip.PagerSlidingTabStrip;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.ArrayList;
import java.util.List;

public class CategoryOrColumnFragment extends BaseFragment2 {

    /**
     * Defaults to 2 when the argument is absent; the five-argument newInstance never writes it, so
     * fragments made that way always use 2.
     */
    private int pageType;
    private String pageParamId;

    private int showAudioAdIndex;
    private int showAudioAdCount;

    /**
     * Stays -1 when no sourceId is supplied. The value is forwarded unchanged to every tab.
     */
    private int sourceId = -1;
    /**
     * Assigned only in onPageSelected. It is sent with the page-view and page-exit events.
     */
    private String tabName;

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_category;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Without arguments the fields keep their field defaults (pageType 0, pageParamId null,
        // sourceId -1) and no title is set.
        if (getArguments() != null) {
            pageType = getArguments().getInt("pageType", 2);
            pageParamId = getArguments().getString("pageParamId", "");
            showAudioAdIndex = getArguments().getInt("showAudioAdIndex", 0);
            showAudioAdCount = getArguments().getInt("showAudioAdCount", 0);
            sourceId = getArguments().getInt("sourceId", -1);
            setTitleText(getArguments().getString("title"));
        }

        // The view at pager_content must really be a MyViewPager, otherwise this cast throws.
        ViewPager pager = (MyViewPager) findViewById(R.id.pager_content);
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.view_indicator);
        List<TabCommonAdapter.FragmentHolder> customTitlesHolders = new ArrayList<>();

        // All three tabs use the same fragment class and differ only in sortType. Their order must
        // match the position-to-title mapping in onPageSelected.
        customTitlesHolders.add(new TabCommonAdapter.FragmentHolder(CategoryOrColumnListFragment.class, "综合排序", buildTabArguments("week_score_plus")));
        customTitlesHolders.add(new TabCommonAdapter.FragmentHolder(CategoryOrColumnListFragment.class, "播放最多", buildTabArguments("play_count")));
        customTitlesHolders.add(new TabCommonAdapter.FragmentHolder(CategoryOrColumnListFragment.class, "最近更新", buildTabArguments("updated_at")));

        TabCommonAdapter adapter = new TabCommonAdapter(getChildFragmentManager(), customTitlesHolders);
        pager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page within reach of the current one. Once
        // created, the list fragments stay alive while the user switches tabs.
        pager.setOffscreenPageLimit(2);
        indicator.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 follow the order of the holders above; any other position
                // leaves the previous tabName in place.
                if(position == 0) tabName = "综合排序";
                else if(position == 1) tabName = "播放最多";
                else if(position == 2) tabName = "最近更新";
                StatEventBuilder builder = new StatEventBuilder();
                builder.click(37417);
                builder.put("tabName", tabName);
                builder.put("currPage", "contentList");
                builder.send();
            }
        });

        StatEventBuilder builder = new StatEventBuilder();
        builder.pageView(37415, "contentList");
        builder.put("tabName", tabName);
        builder.send();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        StatEventBuilder builder = new StatEventBuilder();
        builder.pageExit(37416, "contentList");
        builder.put("tabName", tabName);
        builder.send();
    }

    @Override
    protected String getPageLogicName() {
        return "contentList";
    }

    /**
     * Writes no pageType, so initUi falls back to 2 for it.
     */
    public static CategoryOrColumnFragment newInstance(String pageParamId, String title, int sourceId,
                                                       int showAudioAdIndex, int showAudioAdCount) {

        Bundle args = new Bundle();
        args.putString("pageParamId", pageParamId);
        args.putString("title", title);
        args.putInt("showAudioAdIndex", showAudioAdIndex);
        args.putInt("showAudioAdCount", showAudioAdCount);
        args.putInt("sourceId", sourceId);
        CategoryOrColumnFragment fragment = new CategoryOrColumnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static CategoryOrColumnFragment newInstance(int pageType, String pageParamId, String title, int sourceId,
                                                       int showAudioAdIndex, int showAudioAdCount) {

        Bundle args = new Bundle();
        args.putInt("pageType", pageType);
        args.putString("pageParamId", pageParamId);
        args.putString("title", title);
        args.putInt("showAudioAdIndex", showAudioAdIndex);
        args.putInt("showAudioAdCount", showAudioAdCount);
        args.putInt("sourceId", sourceId);
        CategoryOrColumnFragment fragment = new CategoryOrColumnFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Fetches nothing here; each tab page gets its parameters through buildTabArguments.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    /**
     * 构建各个排序Tab的Fragment创建参数
     */
    public Bundle buildTabArguments(String sortType) {
        Bundle args = new Bundle();
        args.putInt("showAudioAdIndex", showAudioAdIndex);
        args.putInt("showAudioAdCount", showAudioAdCount);
        args.putInt("sourceId", sourceId);
        args.putInt("pageType", pageType);
        args.putString("pageParamId", this.pageParamId);
        args.putString("sortType", sortType);
        return args;
    }

}
