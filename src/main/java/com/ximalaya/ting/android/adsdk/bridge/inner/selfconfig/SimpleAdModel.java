/*
 * Parcelable carrier of an ad id, an ad type and a position name. writeToParcel writes them as
 * int, int, then string, and both the Parcel constructor used by CREATOR and readFromParcel read
 * them back in that same order. Changing the order in one place without the others would swap
 * values between fields.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleAdModel implements Parcelable {

    private String positionName;
    private int    adid;
    private int    adType;

    private SimpleAdModel() {
    }


    public SimpleAdModel(int adid, int adType, String positionName) {
        this.adid = adid;
        this.adType = adType;
        this.positionName = positionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdid() {
        return adid;
    }

    public String getPositionName() {
        return positionName;
    }

    /**
     * Refills an existing instance in place instead of creating one, reading the same int, int,
     * string sequence that writeToParcel emits.
     */
    public void readFromParcel(Parcel source) {
        adid = source.readInt();
        adType = source.readInt();
        positionName = source.readString();
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAdid(int adid) {
        this.adid = adid;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adid);
        dest.writeInt(adType);
        dest.writeString(positionName);
    }

    protected SimpleAdModel(Parcel in) {
        adid = in.readInt();
        adType = in.readInt();
        positionName = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates an array of the given size, with every slot null.
     */
    public static final Parcelable.Creator<SimpleAdModel> CREATOR = new Parcelable.Creator<SimpleAdModel>() {
        public SimpleAdModel createFromParcel(Parcel source) {
            return new SimpleAdModel(source);
        }

        public SimpleAdModel[] newArray(int size) {
            return new SimpleAdModel[size];
        }
    };
}
