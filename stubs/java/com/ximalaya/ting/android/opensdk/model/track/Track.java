/*
 * Stand-in for the open SDK's track model (outside code that can't be had): a plain class that Gson
 * fills from the data server's JSON and that the play history keeps, with the members the listening
 * SDK calls. playUrl is where the stand-in player reads the audio from.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track extends PlayableModel {
    private String trackTitle;
    private String trackIntro;
    private SubordinatedAlbum album;
    private int categoryId;
    private int orderNum;
    private int duration;
    private int playCount;
    private long updatedAt;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private String playUrl;
    private boolean isPaid;
    private boolean isFree;
    private boolean isAuthorized;
    private boolean isTrailer;
    private boolean hasSample;
    private int sampleDuration;
    private double price;
    private double discountedPrice;
    private int priceTypeEnum;
    private boolean vipFreeListen;
    private boolean vipUniqueListen;
    private boolean vipFirstListen;
    private boolean hasCopyRight = true;
    private boolean needWatchAd;
    private int businessType;
    private long channelId;
    private String channelName;
    private String sceneId;
    private String sceneName;
    private transient boolean checked;

    public Track() {
        kind = "track";
    }

    public String getTrackTitle() { return trackTitle; }
    public void setTrackTitle(String trackTitle) { this.trackTitle = trackTitle; }
    public String getTrackIntro() { return trackIntro; }
    public void setTrackIntro(String trackIntro) { this.trackIntro = trackIntro; }
    public SubordinatedAlbum getAlbum() { return album; }
    public void setAlbum(SubordinatedAlbum album) { this.album = album; }

    public long getAlbumId() {
        return album != null ? album.getAlbumId() : 0;
    }

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getOrderNum() { return orderNum; }
    public void setOrderNum(int orderNum) { this.orderNum = orderNum; }
    /** In seconds. */
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getPlayCount() { return playCount; }
    public void setPlayCount(int playCount) { this.playCount = playCount; }
    public long getUpdatedAt() { return updatedAt; }
    public String getCoverUrlSmall() { return coverUrlSmall; }
    public void setCoverUrlSmall(String url) { this.coverUrlSmall = url; }
    public String getCoverUrlMiddle() { return coverUrlMiddle; }
    public void setCoverUrlMiddle(String url) { this.coverUrlMiddle = url; }
    public String getCoverUrlLarge() { return coverUrlLarge; }
    public void setCoverUrlLarge(String url) { this.coverUrlLarge = url; }

    public String getValidCover() {
        if (!TextUtils.isEmpty(coverUrlLarge)) return coverUrlLarge;
        if (!TextUtils.isEmpty(coverUrlMiddle)) return coverUrlMiddle;
        if (!TextUtils.isEmpty(coverUrlSmall)) return coverUrlSmall;
        return album != null ? album.getValidCover() : "";
    }

    public String getPlayUrl() { return playUrl; }
    public void setPlayUrl(String playUrl) { this.playUrl = playUrl; }
    public boolean isPaid() { return isPaid; }
    public void setPaid(boolean paid) { isPaid = paid; }
    public boolean isFree() { return isFree; }
    public void setFree(boolean free) { isFree = free; }
    public boolean isAuthorized() { return isAuthorized; }
    public void setAuthorized(boolean authorized) { isAuthorized = authorized; }
    public boolean isTrailer() { return isTrailer; }
    public boolean isHasSample() { return hasSample; }
    public void setHasSample(boolean hasSample) { this.hasSample = hasSample; }
    /** In seconds. */
    public int getSampleDuration() { return sampleDuration; }
    public void setSampleDuration(int sampleDuration) { this.sampleDuration = sampleDuration; }

    /** A paid track that is not bought and is heard only up to its sample length. */
    public boolean isAudition() {
        return isPaid && !isFree && !isAuthorized && (hasSample || sampleDuration > 0);
    }

    /** Whether the whole track may be played. */
    public boolean canPlayTrack() {
        return !isPaid || isFree || isAuthorized;
    }

    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getDiscountedPrice() { return discountedPrice; }
    public int getPriceTypeEnum() { return priceTypeEnum; }
    public void setPriceTypeEnum(int priceTypeEnum) { this.priceTypeEnum = priceTypeEnum; }
    public boolean getVipFreeListen() { return vipFreeListen; }
    public void setVipFreeListen(boolean vipFreeListen) { this.vipFreeListen = vipFreeListen; }
    public boolean getVipUniqueListen() { return vipUniqueListen; }
    public void setVipUniqueListen(boolean vipUniqueListen) { this.vipUniqueListen = vipUniqueListen; }
    public boolean isVipFirstListen() { return vipFirstListen; }
    public void setVipFirstListen(boolean vipFirstListen) { this.vipFirstListen = vipFirstListen; }
    public boolean isHasCopyRight() { return hasCopyRight; }
    public void setHasCopyRight(boolean hasCopyRight) { this.hasCopyRight = hasCopyRight; }
    public boolean needWatchAd() { return needWatchAd; }
    public void setNeedWatchAd(boolean needWatchAd) { this.needWatchAd = needWatchAd; }
    public int getBusinessType() { return businessType; }
    public void setBusinessType(int businessType) { this.businessType = businessType; }
    public long getChannelId() { return channelId; }
    public void setChannelId(long channelId) { this.channelId = channelId; }
    public String getChannelName() { return channelName; }
    public void setChannelName(String channelName) { this.channelName = channelName; }
    public String getSceneId() { return sceneId; }
    public void setSceneId(String sceneId) { this.sceneId = sceneId; }
    public String getSceneName() { return sceneName; }
    public void setSceneName(String sceneName) { this.sceneName = sceneName; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }

    @Override
    public String toString() {
        return "Track{id=" + id + ", title=" + trackTitle + "}";
    }
}
