/*
 * Holds a web video's URL, last play position and mute flag. They are parceled as a string, an int
 * and a byte in that order. CREATOR fills an empty instance through readFromParcel, which must
 * follow the same order. Setters let callers update position and mute state between parcels.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdSDKAdapterWebVideoModel implements Parcelable {

    private String webVideoUrl;
    /**
     * The -1 default stays only on the no-arg constructor path. The full constructor and
     * readFromParcel replace it.
     */
    private int lastVideoPlayPosition = -1;
    private boolean playMute;

    public AdSDKAdapterWebVideoModel(String webVideoUrl, int lastVideoPlayPosition, boolean playMute) {
        this.webVideoUrl = webVideoUrl;
        this.lastVideoPlayPosition = lastVideoPlayPosition;
        this.playMute = playMute;
    }

    public AdSDKAdapterWebVideoModel() {
    }

    public int getLastVideoPlayPosition() {
        return lastVideoPlayPosition;
    }

    public String getWebVideoUrl() {
        return webVideoUrl;
    }

    public boolean isPlayMute() {
        return playMute;
    }

    public void setLastVideoPlayPosition(int lastVideoPlayPosition) {
        this.lastVideoPlayPosition = lastVideoPlayPosition;
    }

    public void setPlayMute(boolean playMute) {
        this.playMute = playMute;
    }

    public void setWebVideoUrl(String webVideoUrl) {
        this.webVideoUrl = webVideoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.webVideoUrl);
        dest.writeInt(this.lastVideoPlayPosition);
        dest.writeByte(this.playMute ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the string, the int and the byte in writeToParcel's order. Any nonzero byte means
     * muted.
     */
    public void readFromParcel(Parcel in) {
        this.webVideoUrl = in.readString();
        this.lastVideoPlayPosition = in.readInt();
        this.playMute = in.readByte() != 0;
    }

    /**
     * Creates an empty instance and fills it, so -1 is overwritten by the parceled position.
     */
    public static final Parcelable.Creator<AdSDKAdapterWebVideoModel> CREATOR = new Parcelable.Creator<AdSDKAdapterWebVideoModel>() {
        @Override
        public AdSDKAdapterWebVideoModel createFromParcel(Parcel source) {
            AdSDKAdapterWebVideoModel adSDKAdapterWebVideoModel = new AdSDKAdapterWebVideoModel();
            adSDKAdapterWebVideoModel.readFromParcel(source);
            return adSDKAdapterWebVideoModel;
        }

        @Override
        public AdSDKAdapterWebVideoModel[] newArray(int size) {
            return new AdSDKAdapterWebVideoModel[size];
        }
    };
}
