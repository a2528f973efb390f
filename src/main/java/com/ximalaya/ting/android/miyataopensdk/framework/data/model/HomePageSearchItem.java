/*
 * Data of a search module: its scope and the category ids it covers.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import java.util.List;

public class HomePageSearchItem {
    /**
     * 搜索范围
     */
    public int scope;

    /**
     * 品类id集合
     */
    public List<Integer> categoryIds;
}
