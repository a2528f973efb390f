/*
 * Carries the share fields in two forms: JSON, through fromJSON and toJSON with the same four
 * keys, and Parcel, so a ShareData can be passed between Android components. Each path handles the
 * fields in the same order.
 */
package com.ximalaya.ting.android.adsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import org.json.JSONObject;

/** What an ad's landing page shares: link, title, cover and text. */
public class ShareData implements Parcelable, JsonSerializable {
    public String linkUrl;
    public String linkTitle;
    public String linkCoverPath;
    public String linkContent;

    public ShareData() {
    }

    /**
     * Reads the strings in the order writeToParcel writes them; changing one order without the
     * other would put values into the wrong fields.
     */
    protected ShareData(Parcel in) {
        linkUrl = in.readString();
        linkTitle = in.readString();
        linkCoverPath = in.readString();
        linkContent = in.readString();
    }

    /**
     * Assigns all four fields every time, so a key missing from json does not keep the old value;
     * the field gets whatever optJsonString returns for a missing key.
     */
    @Override
    public void fromJSON(JSONObject json) throws Exception {
        linkUrl = AdCommonUtils.optJsonString(json, "linkUrl");
        linkTitle = AdCommonUtils.optJsonString(json, "linkTitle");
        linkCoverPath = AdCommonUtils.optJsonString(json, "linkCoverPath");
        linkContent = AdCommonUtils.optJsonString(json, "linkContent");
    }

    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        // With org.json, putting a null value removes the key, so null fields are left out of the
        // output rather than written as JSON null.
        json.put("linkUrl", linkUrl);
        json.put("linkTitle", linkTitle);
        json.put("linkCoverPath", linkCoverPath);
        json.put("linkContent", linkContent);
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(linkUrl);
        dest.writeString(linkTitle);
        dest.writeString(linkCoverPath);
        dest.writeString(linkContent);
    }

    @Override
    public int describeContents() {
        // Writes no file descriptors, so there are no content flags.
        return 0;
    }

    /**
     * Parcelable needs this static field under exactly this name; Android uses it to rebuild a
     * ShareData from a parcel.
     */
    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };
}
