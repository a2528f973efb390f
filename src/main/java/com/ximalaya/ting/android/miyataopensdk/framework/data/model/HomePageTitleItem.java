package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

/**
 * A section title with its column id; hasMore starts true.
 */
public class HomePageTitleItem {
    // 标题
    public String title;

    public int columnId;

    //是否显示更多
    public boolean hasMore = true;
}
