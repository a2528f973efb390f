/*
 * Holds a web video URL, the last playback position and a mute flag, and moves them through JSON
 * or a Parcel. A new object starts at position -1. The three-argument constructor sets all values
 * at once. The Parcel constructor and the private readFromParcel read the same layout that
 * writeToParcel writes.
 */
package com.ximalaya.ting.android.adsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import org.json.JSONObject;

public class VideoInfo implements Parcelable, JsonSerializable {

    /** 视频播放地址 */
    public String webVideoUrl;

    /** 上次播放位置(如果有) */
    public int lastVideoPlayPosition = -1; // 默认为-1

    /** 是否静音 */
    public boolean playMute;


    public VideoInfo() {

    }

    /**
     * Stores the given values unchanged, so a caller that passes -1 keeps the "no position"
     * default.
     */
    public VideoInfo(String webVideoUrl, int lastVideoPlayPosition, boolean playMute) {
        this.webVideoUrl = webVideoUrl;
        this.lastVideoPlayPosition = lastVideoPlayPosition;
        this.playMute = playMute;
    }

    /**
     * The read order must match writeToParcel: url, then position, then the mute byte.
     */
    protected VideoInfo(Parcel in) {
        webVideoUrl = in.readString();
        lastVideoPlayPosition = in.readInt();
        playMute = in.readByte() != 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    private String getWebVideoUrl() {
        return webVideoUrl;
    }

    private int getLastVideoPlayPosition() {
        return lastVideoPlayPosition;
    }

    private boolean isPlayMute() {
        return playMute;
    }

    @CallSuper
    @Override
    public void fromJSON(JSONObject jsonObject) throws Exception {
        webVideoUrl = AdCommonUtils.optJsonString(jsonObject, "webVideoUrl");
        // optInt returns 0 when the key is missing, so JSON without "lastVideoPlayPosition" yields
        // 0, not the -1 set by the constructor.
        lastVideoPlayPosition = jsonObject.optInt("lastVideoPlayPosition");
        playMute = jsonObject.optBoolean("playMute");
    }

    @CallSuper
    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("webVideoUrl", webVideoUrl);
        jsonObject.put("lastVideoPlayPosition", lastVideoPlayPosition);
        jsonObject.put("playMute", playMute);
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(webVideoUrl);
        dest.writeInt(lastVideoPlayPosition);
        // The boolean is stored as byte 1 or 0, and the readers treat any non-zero byte as true.
        dest.writeByte((byte) (playMute ? 1 : 0));
    }

    private void setWebVideoUrl(String webVideoUrl) {
        this.webVideoUrl = webVideoUrl;
    }

    private void setLastVideoPlayPosition(int lastVideoPlayPosition) {
        this.lastVideoPlayPosition = lastVideoPlayPosition;
    }

    private void setPlayMute(boolean playMute) {
        this.playMute = playMute;
    }

    private void readFromParcel(Parcel in) {
        webVideoUrl = in.readString();
        lastVideoPlayPosition = in.readInt();
        playMute = in.readByte() != 0;
    }
}
