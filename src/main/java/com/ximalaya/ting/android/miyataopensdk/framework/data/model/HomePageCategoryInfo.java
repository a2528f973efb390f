/*
 * Data of a module of type 21: the number of items per row and the items themselves.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import java.util.List;

public class HomePageCategoryInfo {
    // 每行显示个数
    public int perRowDisplayNum;

    public List<HomePageCategoryItem> items;
}
