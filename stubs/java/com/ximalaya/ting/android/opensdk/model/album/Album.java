/*
 * Stand-in for the open SDK's album model (outside code that can't be had): a plain class that Gson
 * fills from the data server's JSON, parcelable for fragment arguments, with the members the
 * listening SDK calls. iNativeAd and responseId are set by the SDK for ad cards, never sent.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.external.INativeAd;

public class Album implements Parcelable {
    private long id;
    private String albumTitle;
    private String albumIntro;
    private String shortIntro;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private int categoryId;
    private long uid;
    private String albumAnchor;
    private RichAlbum richAlbum;
    private long playCount;
    private int totalTrackCount;
    private long subscribeCount;
    private double albumScoreForSite;
    private String sellingPoint;
    private String price;
    private String vipPrice;
    private int priceType;
    private int refundSupportType;
    private boolean isPaid;
    private boolean vipFree;
    private boolean vipExclusive;
    private boolean isAuthorized;
    private boolean freeListen;
    private boolean finishedForSite;
    private boolean hasSubscribed;
    private boolean recordDesc;
    private boolean offlineHidden;
    public boolean isExtension;
    public String responseId;
    public transient INativeAd iNativeAd;

    public Album() {
    }

    protected Album(Parcel in) {
        id = in.readLong();
        albumTitle = in.readString();
        albumIntro = in.readString();
        shortIntro = in.readString();
        coverUrlSmall = in.readString();
        coverUrlMiddle = in.readString();
        coverUrlLarge = in.readString();
        categoryId = in.readInt();
        uid = in.readLong();
        albumAnchor = in.readString();
        richAlbum = in.readParcelable(RichAlbum.class.getClassLoader());
        playCount = in.readLong();
        totalTrackCount = in.readInt();
        subscribeCount = in.readLong();
        albumScoreForSite = in.readDouble();
        sellingPoint = in.readString();
        price = in.readString();
        vipPrice = in.readString();
        priceType = in.readInt();
        refundSupportType = in.readInt();
        boolean[] flags = new boolean[10];
        in.readBooleanArray(flags);
        isPaid = flags[0];
        vipFree = flags[1];
        vipExclusive = flags[2];
        isAuthorized = flags[3];
        freeListen = flags[4];
        finishedForSite = flags[5];
        hasSubscribed = flags[6];
        recordDesc = flags[7];
        offlineHidden = flags[8];
        isExtension = flags[9];
        responseId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(albumTitle);
        out.writeString(albumIntro);
        out.writeString(shortIntro);
        out.writeString(coverUrlSmall);
        out.writeString(coverUrlMiddle);
        out.writeString(coverUrlLarge);
        out.writeInt(categoryId);
        out.writeLong(uid);
        out.writeString(albumAnchor);
        out.writeParcelable(richAlbum, flags);
        out.writeLong(playCount);
        out.writeInt(totalTrackCount);
        out.writeLong(subscribeCount);
        out.writeDouble(albumScoreForSite);
        out.writeString(sellingPoint);
        out.writeString(price);
        out.writeString(vipPrice);
        out.writeInt(priceType);
        out.writeInt(refundSupportType);
        out.writeBooleanArray(new boolean[]{isPaid, vipFree, vipExclusive, isAuthorized, freeListen,
                finishedForSite, hasSubscribed, recordDesc, offlineHidden, isExtension});
        out.writeString(responseId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getAlbumTitle() { return albumTitle; }
    public void setAlbumTitle(String albumTitle) { this.albumTitle = albumTitle; }
    public String getAlbumIntro() { return albumIntro; }
    public String getShortInto() { return shortIntro; }
    public String getInShortIntro() { return shortIntro; }
    public String getCoverUrlMiddle() { return coverUrlMiddle; }
    public void setCoverUrlMiddle(String url) { this.coverUrlMiddle = url; }
    public String getCoverUrlLarge() { return coverUrlLarge; }
    public void setCoverUrlLarge(String url) { this.coverUrlLarge = url; }

    public String getValidCover() {
        if (!TextUtils.isEmpty(coverUrlLarge)) return coverUrlLarge;
        if (!TextUtils.isEmpty(coverUrlMiddle)) return coverUrlMiddle;
        return coverUrlSmall != null ? coverUrlSmall : "";
    }

    public int getCategoryId() { return categoryId; }
    public long getUid() { return uid; }
    public String getAlbumAnchor() { return albumAnchor; }
    public RichAlbum getRichAlbum() { return richAlbum; }
    public long getPlayCount() { return playCount; }
    public void setPlayCount(long playCount) { this.playCount = playCount; }
    public int getTotalTrackCount() { return totalTrackCount; }
    public void setTotalTrackCount(int count) { this.totalTrackCount = count; }
    public long getSubscribeCount() { return subscribeCount; }
    public double getAlbumScoreForSite() { return albumScoreForSite; }
    public String getSellingPoint() { return sellingPoint; }
    public String getPrice() { return price; }
    public String getVipPrice() { return vipPrice; }
    public int getPriceType() { return priceType; }
    public int getRefundSupportType() { return refundSupportType; }
    public boolean isPaid() { return isPaid; }
    public void setIsPaid(boolean paid) { isPaid = paid; }
    public boolean isVipFree() { return vipFree; }
    public void setVipFree(boolean vipFree) { this.vipFree = vipFree; }
    public boolean isVipExclusive() { return vipExclusive; }
    public void setVipExclusive(boolean vipExclusive) { this.vipExclusive = vipExclusive; }
    public boolean isAuthorized() { return isAuthorized; }
    public void setAuthorized(boolean authorized) { isAuthorized = authorized; }
    public boolean isFreeListen() { return freeListen; }
    public boolean isFinishedForSite() { return finishedForSite; }
    public void setFinishedForSite(boolean finished) { this.finishedForSite = finished; }
    public boolean isHasSubscribed() { return hasSubscribed; }
    public void setHasSubscribed(boolean hasSubscribed) { this.hasSubscribed = hasSubscribed; }
    public boolean isRecordDesc() { return recordDesc; }
    public boolean isOfflineHidden() { return offlineHidden; }
    public void setOfflineHidden(boolean offlineHidden) { this.offlineHidden = offlineHidden; }
    public boolean isOfflineVisible() { return !offlineHidden; }
    public boolean isExtension() { return isExtension; }
    public void setExtension(boolean extension) { isExtension = extension; }
}
