/*
 * One entry in a category grid: display id, label, icon, and a jump type that decides how link is
 * read. sourceId stays -1 when the parsed data omits it.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

public class HomePageCategoryItem {

    /**
     * 终端显示id，为了区分layout中的唯一标识的id。
     */
    public int columnId;

    /**
     * 配置名称
     */
    public String name;

    /**
     * icon图
     */
    public String icon;

    /**
     * 跳转类型
     */
    public int jumpType;

    /**
     * 对应不同的跳转类型，返回不同的信息
     */
    public String link;

    /**
     * 来源id，默认为-1
     */
    public int sourceId = -1;

    /**
     * 品类id
     */
    public int categoryId;

}
