/*
 * Parcelable bundle of link data: a URL, a title, a cover path, content text and an external-URL
 * flag, set through setters on a default-constructed instance. writeToParcel emits the four
 * strings and then one byte for the flag, and readFromParcel consumes them in the same order.
 * CREATOR creates an empty instance and delegates to readFromParcel. SimpleJumpModel nests this
 * type in its own parcel, so a mismatch between this class's read and write order would also
 * misalign the fields SimpleJumpModel reads after it.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleShareData implements Parcelable {
    private String linkUrl;
    private String linkTitle;
    private String linkCoverPath;
    private String linkContent;
    private boolean externalUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getLinkContent() {
        return linkContent;
    }

    public String getLinkCoverPath() {
        return linkCoverPath;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isExternalUrl() {
        return externalUrl;
    }

    public void readFromParcel(Parcel source) {
        linkUrl = source.readString();
        linkTitle = source.readString();
        linkCoverPath = source.readString();
        linkContent = source.readString();
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        externalUrl = source.readByte() != 0;
    }

    public void setExternalUrl(boolean externalUrl) {
        this.externalUrl = externalUrl;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }

    public void setLinkCoverPath(String linkCoverPath) {
        this.linkCoverPath = linkCoverPath;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(linkUrl);
        dest.writeString(linkTitle);
        dest.writeString(linkCoverPath);
        dest.writeString(linkContent);
        dest.writeByte(externalUrl ? (byte) 1 : 0);
    }

    public static final Parcelable.Creator<SimpleShareData> CREATOR = new Parcelable.Creator<SimpleShareData>() {
        @Override
        public SimpleShareData createFromParcel(Parcel source) {
            // Uses the implicit default constructor, which leaves every field null or false until
            // readFromParcel fills it.
            SimpleShareData model = new SimpleShareData();
            model.readFromParcel(source);
            return model;
        }

        @Override
        public SimpleShareData[] newArray(int size) {
            return new SimpleShareData[size];
        }
    };
}
