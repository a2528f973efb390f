/*
 * Holds an album's rich-text detail sections (intro, personal description, purchase notes, outline
 * and other content) and carries them across Android Parcels. writeToParcel and the Parcel
 * constructor must keep the same field order, because Parcel strings are read back by position.
 * The framework rebuilds instances through the CREATOR field. detailCoverPath stays outside the
 * Parcel and has no setter, so it is null on every instance built here.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

public class RichAlbum implements Parcelable {

    public static final Parcelable.Creator<RichAlbum> CREATOR = new Parcelable.Creator<RichAlbum>() {
        @Override
        public RichAlbum createFromParcel(Parcel parcel) {
            return new RichAlbum(parcel);
        }

        @Override
        public RichAlbum[] newArray(int size) {
            return new RichAlbum[size];
        }
    };
    /**
     * 简介
     */
    private String richIntro;
    private String personalDescription;
    /**
     * 购买须知
     */
    private String buyNotes;
    /**
     * 大纲
     */
    private String outline;
    /**
     * 其他内容
     */
    private String otherContent;
    /**
     * 详情封面，不参与序列化
     */
    private String detailCoverPath;

    /**
     * Reads the five strings in exactly the order writeToParcel writes them, so reordering either
     * side shifts every value into the wrong field. A null written on the other side comes back as
     * null. detailCoverPath is left unset.
     */
    protected RichAlbum(Parcel parcel) {
        this.richIntro = parcel.readString();
        this.personalDescription = parcel.readString();
        this.buyNotes = parcel.readString();
        this.outline = parcel.readString();
        this.otherContent = parcel.readString();
    }

    public String getBuyNotes() {
        return this.buyNotes;
    }

    public String getDetailCoverPath() {
        return this.detailCoverPath;
    }

    public String getOtherContent() {
        return this.otherContent;
    }

    public String getOutline() {
        return this.outline;
    }

    public String getPersonalDescription() {
        return this.personalDescription;
    }

    public String getRichIntro() {
        return this.richIntro;
    }

    public void setBuyNotes(String buyNotes) {
        this.buyNotes = buyNotes;
    }

    public void setOtherContent(String otherContent) {
        this.otherContent = otherContent;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    public void setPersonalDescription(String personalDescription) {
        this.personalDescription = personalDescription;
    }

    public void setRichIntro(String richIntro) {
        this.richIntro = richIntro;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.richIntro);
        parcel.writeString(this.personalDescription);
        parcel.writeString(this.buyNotes);
        parcel.writeString(this.outline);
        parcel.writeString(this.otherContent);
    }
}
