/*
 * One home-page content-list entry. It is filled by Gson from a content-list module's data, or
 * built from an Album by toItem, and turned back into an Album by toAlbum. The two conversions
 * cover different fields: toItem copies inShortIntro but not authorization, while toAlbum sets
 * authorization but not the short intro. An Album-to-item-to-Album round trip keeps id, both
 * covers, title, paid, VIP and finished flags, both counts, the extension flag and responseId.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.opensdk.model.album.Album;

/**
 * Desc: 首页列表数据类
 *
 */
public class HomePageContentListItem {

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
    public long trackId;
    public String coverUrlSmall;

    public String responseId;
    //是否是外链
    public boolean isExtension = false;

    /**
     * 分割线
     */
    public boolean isShowDivider = true;

    /**
     * Ad attached to this entry; neither conversion reads or writes it.
     */
    public INativeAd iNativeAd;

    /**
     * album must not be null, since every line dereferences it. Description, intro,
     * recommendation, play status and the ad stay at their defaults.
     */
    public static HomePageContentListItem toItem(Album album) {
        HomePageContentListItem listItem = new HomePageContentListItem();

        listItem.albumId = album.getId();
        listItem.coverUrlMiddle = album.getCoverUrlMiddle();
        listItem.coverUrlLarge = album.getCoverUrlLarge();
        listItem.title = album.getAlbumTitle();
        listItem.isPaid = album.isPaid();
        listItem.vipUniqueListen = album.isVipExclusive();
        listItem.vipFreeListen = album.isVipFree();
        listItem.isFinished = album.isFinishedForSite();
        listItem.inShortIntro = album.getInShortIntro();
        listItem.playCount = album.getPlayCount();
        listItem.totalTrackCount = album.getTotalTrackCount();
        // Public Album fields, read directly rather than through getters.
        listItem.isExtension = album.isExtension;
        listItem.responseId = album.responseId;

        return listItem;
    }

    /**
     * Builds a new Album on each call. isAuthorized only carries a value that came from parsed
     * data or direct assignment, because toItem leaves it false.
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
