/*
 * One home-page window entry. It is filled by Gson from a window module's data array, or built
 * from an Album by toItem, and converted back by toAlbum. It matches the content-list item, except
 * that toItem here does not copy inShortIntro, and neither conversion carries coverUrlSmall.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.opensdk.model.album.Album;

/**
 * Desc: 首页窗口栏目数据类
 * 
 */
public class HomePageWindowItem {

    public String shortInto;
    public String description;
    // 是否是vip专享
    public boolean vipUniqueListen;
    // 是否已授权
    public boolean isAuthorized;
    // 专辑id
    public long albumId;
    // 专辑中等封面图片链接
    public String coverUrlMiddle;
    // 专辑大封面图片链接
    public String coverUrlLarge;
    // 专辑小封面图片链接
    public String coverUrlSmall;
    // 专辑标题
    public String title;
    // 专辑简介
    public String inShortIntro;
    // 是否完结
    public boolean isFinished;
    // 是否是付费
    public boolean isPaid;
    // 是否是vip免费
    public boolean vipFreeListen;
    // 收听量
    public long playCount;
    // 专辑下全部声音的数量
    public int totalTrackCount;
    // 推荐理由
    public String recommendReason;
    // 播放进度
    public int playStatus;
    public boolean isSample;


    public String intro;

    /**
     * Copied in both directions as a public Album field, read and written directly rather than
     * through accessors.
     */
    public String responseId;
    //是否是外链
    public boolean isExtension = false;

    //广告数据
    public INativeAd iNativeAd;

    /**
     * album must not be null. Only the listed fields are copied; intros, descriptions,
     * recommendReason, play status and the ad keep their defaults.
     */
    public static HomePageWindowItem toItem(Album album) {
        HomePageWindowItem windowItem = new HomePageWindowItem();

        windowItem.albumId = album.getId();
        windowItem.coverUrlMiddle = album.getCoverUrlMiddle();
        windowItem.coverUrlLarge = album.getCoverUrlLarge();
        windowItem.title = album.getAlbumTitle();
        windowItem.isPaid = album.isPaid();
        windowItem.vipUniqueListen = album.isVipExclusive();
        windowItem.vipFreeListen = album.isVipFree();
        windowItem.isFinished = album.isFinishedForSite();
        windowItem.playCount = album.getPlayCount();
        windowItem.totalTrackCount = album.getTotalTrackCount();

        windowItem.isExtension = album.isExtension;
        windowItem.responseId = album.responseId;

        return windowItem;
    }

    /**
     * Builds a new Album on each call. isAuthorized only holds a value from parsed data or direct
     * assignment, since toItem leaves it false.
     */
    public Album toAlbum() {
        Album album = new Album();
        album.setId(albumId);

        album.setCoverUrlMiddle(coverUrlMiddle);
        album.setCoverUrlLarge(coverUrlLarge);
        album.setAlbumTitle(title);

        album.setIsPaid(isPaid);
        album.setAuthorized(isAuthorized);
        album.setVipExclusive(vipUniqueListen);
        album.setVipFree(vipFreeListen);

        album.setFinishedForSite(isFinished);
        album.setPlayCount(playCount);
        album.setTotalTrackCount(totalTrackCount);

        album.setExtension(isExtension);
        album.responseId = responseId;

        return album;
    }
}
