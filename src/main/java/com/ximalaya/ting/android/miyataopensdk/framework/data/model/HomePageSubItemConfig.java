/*
 * Per-module display settings parsed by Gson from a module's configuration string: title bar text
 * and style, grid layout, content type, and slots for channel and native ad data. sourceId stays
 * -1 when the key is absent, because Gson runs the implicit no-argument constructor.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.DirectCustomerAd;

public class HomePageSubItemConfig {

    /**
     * 来源id，默认为-1
     */
    public int sourceId = -1;

    // 窗口标题
    public String columnName;

    /**
     * 每行显示个数
     */
    public int perRowDisplayNum;
    /**
     * 该参数在该模块中存在的唯一性
     */
    public int columnId;
    /**
     * 标题栏类型
     */
    public int displayStyle;
    /**
     * 标题栏标题
     */
    public String title;
    /**
     * 标题栏副标题
     */
    public String subTitle;
    /**
     * 左icon标题
     */
    public String titleIcon;

    /**
     * 显示行数
     */
    public int displayRowNum;
    /**
     * 各个模块中具体类型
     */
    public int contentType;
    //渠道广告信息
    public DirectCustomerAd.ChannelUseName channelAd;
    //广告信息
    public INativeAd winMainAd;

}
