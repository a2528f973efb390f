/*
 * One home-page carousel entry, filled by Gson from a banner module's data array: its online
 * window, image, jump target and an ad flag.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

/**
 * Desc: 首页轮播banner数据类
 */
public class HomePageBannerItem {


    /**
     * 上线与下线时间
     */
    public long toOnlineDateTime;
    public long toOfflineDateTime;
    /**
     * 轮播图id
     */
    public int bannerId;
    /**
     * 轮播图图片链接
     */
    public String bannerUrl;
    /**
     * 跳转类型
     */
    public int contentType;
    /**
     * 根据跳转类型返回相应的id（比如专辑id或声音id）
     */
    public int contentId;
    /**
     * 根据跳转类型返回相应的标题（比如专辑标题或声音标题）
     */
    public String contentTitle;
    /**
     * 根据跳转类型返回一个跳转的链接
     */
    public String redirectUrl;

    /**
     * Stays false when parsed data omits it.
     */
    public boolean isAd = false;

}
