package com.ximalaya.ting.android.adsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;

import org.json.JSONObject;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

/**
 * A rule with a start and end time, a value, a description and whether the user accepted it, kept
 * in both JSON and Parcel form.
 */
public class ValidityRule implements Parcelable, JsonSerializable {
    private long startTime;  // 起始时间
    private long endTime;  // 终止时间
    private int value;  // 值，数值
    private String description; // 描述，字符串
    private boolean accepted;   // 用户是否接受规则

    public ValidityRule() {
        
    }

    @Override
    @CallSuper
    public void fromJSON(JSONObject json) throws Exception {
        value = json.optInt("value");
        description = AdCommonUtils.optJsonString(json, "description");
        // optLong gives 0 when a time key is missing, so 0 here means the time is unset or was
        // absent in the input.
        startTime = json.optLong("startTime");
        endTime = json.optLong("endTime");

        // 用户是否接受规则
        accepted = json.optBoolean("isAccept");
    }

    @Override
    @CallSuper
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("value", value);
        json.put("description", description);
        json.put("startTime", startTime);
        json.put("endTime", endTime);
        json.put("isAccept", accepted);

        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is value, description, startTime, endTime, accepted; the Parcel constructor must
        // read in this order.
        dest.writeInt(value);
        dest.writeString(description);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // The boolean is written as an int, 1 for true and 0 for false, because it is read back as
        // readInt() == 1.
        dest.writeInt(accepted ? 1 : 0);
    }

    protected ValidityRule(Parcel in) {
        value = in.readInt();
        description = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        // Any value other than 1 reads back as false.
        accepted = in.readInt() == 1;
    }

    public static final Creator<ValidityRule> CREATOR = new Creator() {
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
            return new ValidityRule(source);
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
            return new ValidityRule[size];
        }
    };



    private long getStartTime() {
        return this.startTime;
    }

    private void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    private long getEndTime() {
        return this.endTime;
    }

    private void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    private int getValue() {
        return this.value;
    }

    private void setValue(int value) {
        this.value = value;
    }

    private String getDescription() {
        return this.description;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private boolean isAccepted() {
        return this.accepted;
    }

    private void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
