/*
 * Records a touch on an ad. The constructor fixes the down point, updateUpXY adds the release
 * point later, and updateDownPercentXY or the two setters store percent values for the down point;
 * any field never set stays 0. The six values are parceled as four ints and then two floats, and
 * both the Parcel constructor and readFromParcel read them back in that order.
 */
package com.ximalaya.ting.android.adsdk.bridge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdDownUpPositionModel implements Parcelable {
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    private float downPercentX;
    private float downPercentY;

    /**
     * Only the down coordinates are required; the up coordinates and the percents start at 0 until
     * updated, so an up point of 0,0 cannot be told apart from one never recorded.
     */
    public AdDownUpPositionModel(int downX, int downY) {
        this.downX = downX;
        this.downY = downY;
    }

    public float getDownPercentX() {
        return downPercentX;
    }

    public float getDownPercentY() {
        return downPercentY;
    }

    public int getDownX() {
        return downX;
    }

    public int getDownY() {
        return downY;
    }

    public int getUpX() {
        return upX;
    }

    public int getUpY() {
        return upY;
    }

    public void readFromParcel(Parcel source) {
        downX = source.readInt();
        downY = source.readInt();
        upX = source.readInt();
        upY = source.readInt();
        downPercentX = source.readFloat();
        downPercentY = source.readFloat();
    }

    public void setDownPercentX(float downPercentX) {
        this.downPercentX = downPercentX;
    }

    public void setDownPercentY(float downPercentY) {
        this.downPercentY = downPercentY;
    }

    public void updateDownPercentXY(float downPercentX, float downPercentY) {
        this.downPercentX = downPercentX;
        this.downPercentY = downPercentY;
    }

    public void updateUpXY(int upX, int upY) {
        this.upX = upX;
        this.upY = upY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(downX);
        dest.writeInt(downY);
        dest.writeInt(upX);
        dest.writeInt(upY);
        dest.writeFloat(downPercentX);
        dest.writeFloat(downPercentY);
    }

    /**
     * Used by CREATOR; it repeats readFromParcel's sequence, so both must change whenever
     * writeToParcel changes.
     */
    protected AdDownUpPositionModel(Parcel in) {
        downX = in.readInt();
        downY = in.readInt();
        upX = in.readInt();
        upY = in.readInt();
        downPercentX = in.readFloat();
        downPercentY = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AdDownUpPositionModel> CREATOR = new Parcelable.Creator<AdDownUpPositionModel>() {
        public AdDownUpPositionModel createFromParcel(Parcel in) {
            return new AdDownUpPositionModel(in);
        }

        public AdDownUpPositionModel[] newArray(int size) {
            return new AdDownUpPositionModel[size];
        }
    };
}
