/*
 * Holds one permission's name and description and moves them through JSON or a Parcel. In JSON
 * they use the keys "permissionName" and "permissionDesc", not the field names. The Parcel carries
 * name first, then desc.
 */
package com.ximalaya.ting.android.adsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;

import org.json.JSONObject;

public class PermissionInfo implements Parcelable, JsonSerializable {

    public String name;

    public String desc;

    public PermissionInfo() {

    }

    protected PermissionInfo(Parcel in) {
        name = in.readString();
        desc = in.readString();
    }

    private String getName() {
        return name;
    }

    private String getDesc() {
        return desc;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void fromJSON(JSONObject jsonObject) throws Exception {
        // A missing key leaves the field as "", because optString returns an empty string rather
        // than null.
        name = jsonObject.optString("permissionName");
        desc = jsonObject.optString("permissionDesc");
    }

    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject result = new JSONObject();
        result.put("permissionName", name);
        result.put("permissionDesc", desc);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: name first, then desc.
        dest.writeString(name);
        dest.writeString(desc);
    }

    public static final Creator<PermissionInfo> CREATOR = new Creator<PermissionInfo>() {
        @Override
        public PermissionInfo createFromParcel(Parcel in) {
            return new PermissionInfo(in);
        }

        @Override
        public PermissionInfo[] newArray(int size) {
            return new PermissionInfo[size];
        }
    };
}
