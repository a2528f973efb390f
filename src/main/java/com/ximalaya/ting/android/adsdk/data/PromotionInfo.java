package com.ximalaya.ting.android.adsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;

import org.json.JSONObject;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

/**
 * Carries one promotion entry both as JSON and through a Parcel; the two formats hold the same six
 * fields, so a field added to one should be added to the other.
 */
public class PromotionInfo implements Parcelable, JsonSerializable {
    String copywriting; ///推广文案，字符串
    int sort; ///排序，数值
    int jumpType; ///跳转类型，数值
    String jumpLink; ///跳转链接，字符串
    String icon; ///图标链接，字符串
    int increaseFreeTime; //增加的免费时长

    @Override
    @CallSuper
    public void fromJSON(JSONObject json) throws Exception {
        // Missing int keys read as 0 through optInt, so an absent sort, jumpType or
        // increaseFreeTime cannot be told apart from an explicit 0.
        copywriting = AdCommonUtils.optJsonString(json, "copywriting");
        sort = json.optInt("sort");
        jumpType = json.optInt("jumpType");
        jumpLink = AdCommonUtils.optJsonString(json, "jumpLink");
        icon = AdCommonUtils.optJsonString(json, "icon");
        increaseFreeTime = json.optInt("increaseFreeTime");
    }

    @Override
    @CallSuper
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null string field is simply
        // absent from the output.
        json.put("copywriting", copywriting);
        json.put("sort", sort);
        json.put("jumpType", jumpType);
        json.put("jumpLink", jumpLink);
        json.put("icon", icon);
        json.put("increaseFreeTime", increaseFreeTime);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel fields are positional: this order must match createFromParcel and readFromParcel
        // exactly, or later fields are read from the wrong offsets.
        dest.writeString(copywriting);
        dest.writeInt(sort);
        dest.writeInt(jumpType);
        dest.writeString(jumpLink);
        dest.writeString(icon);
        dest.writeInt(increaseFreeTime);
    }

    public static final Creator<PromotionInfo> CREATOR = new Creator() {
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
            // Reads in the same order writeToParcel wrote: copywriting, sort, jumpType, jumpLink,
            // icon, increaseFreeTime.
            PromotionInfo mediaPromotionInfo = new PromotionInfo();
            mediaPromotionInfo.copywriting = source.readString();
            mediaPromotionInfo.sort = source.readInt();
            mediaPromotionInfo.jumpType = source.readInt();
            mediaPromotionInfo.jumpLink = source.readString();
            mediaPromotionInfo.icon = source.readString();
            mediaPromotionInfo.increaseFreeTime = source.readInt();
            return mediaPromotionInfo;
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
            return new PromotionInfo[size];
        }
    };

    /**
     * Repeats the CREATOR read order; any change to the parcel layout has to be made here too.
     */
    private void readFromParcel(Parcel in) {
        copywriting = in.readString();
        sort = in.readInt();
        jumpType = in.readInt();
        jumpLink = in.readString();
        icon = in.readString();
        increaseFreeTime = in.readInt();
    }

    private String getCopywriting() {
        return this.copywriting;
    }

    private void setCopywriting(String copywriting) {
        this.copywriting = copywriting;
    }

    private int getSort() {
        return this.sort;
    }

    private void setSort(int sort) {
        this.sort = sort;
    }

    private int getJumpType() {
        return this.jumpType;
    }

    private void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    private String getJumpLink() {
        return this.jumpLink;
    }

    private void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }

    private String getIcon() {
        return this.icon;
    }

    private void setIcon(String icon) {
        this.icon = icon;
    }
}
