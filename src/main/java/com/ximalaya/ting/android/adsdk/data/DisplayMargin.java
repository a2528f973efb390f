package com.ximalaya.ting.android.adsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;

import org.json.JSONObject;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;

/**
 * Vertical and horizontal margins as two ints, kept in both JSON and Parcel form.
 */
public class DisplayMargin implements Parcelable, JsonSerializable {
    public int vertical;
    public int horizontal;

    public DisplayMargin() {}

    @Override
    @CallSuper
    public void fromJSON(JSONObject json) throws Exception {
        // A missing key gives 0 through optInt, so an absent margin and a zero margin end up the
        // same.
        vertical = json.optInt("vertical");

        horizontal = json.optInt("horizontal");

    }

    @Override
    @CallSuper
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("vertical", vertical);
        json.put("horizontal", horizontal);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Vertical is written before horizontal; both the Parcel constructor and readFromParcel
        // rely on this order.
        dest.writeInt(vertical);
        dest.writeInt(horizontal);
    }

    /**
     * Reads the two ints in write order: vertical, then horizontal.
     */
    protected DisplayMargin(Parcel in) {
       vertical = in.readInt();
        horizontal = in.readInt();
    }

    public static final Creator<DisplayMargin> CREATOR = new Creator() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public Object createFromParcel(Parcel source) {
            return new DisplayMargin(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public Object[] newArray(int size) {
            return new DisplayMargin[size];
        }
    };

    /**
     * Same read order as the Parcel constructor; a change to the layout must be made in both
     * places.
     */
    private void readFromParcel(Parcel in) {
        vertical = in.readInt();
        horizontal = in.readInt();
    }

    private int getVertical() {
        return this.vertical;
    }

    private void setVertical(int vertical) {
        this.vertical = vertical;
    }

    private int getHorizontal() {
        return this.horizontal;
    }

    private void setHorizontal(int horizontal) {
        this.horizontal = horizontal;
    }
}
