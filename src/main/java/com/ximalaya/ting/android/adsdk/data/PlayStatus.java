/*
 * Tracks a playback range (from and to) together with whether the item was shown or closed and
 * whether it is playing. JSON carries all five values. A Parcel carries only from and to, so the
 * three flags return to false after the object crosses a Parcel. The accessors are private, so the
 * state is read and written only through the JSON and Parcel methods.
 */
package com.ximalaya.ting.android.adsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;

import org.json.JSONObject;

public class PlayStatus implements Parcelable, JsonSerializable {

    /**
     * from and to have no defined unit or range in this class, and nothing checks that from is
     * less than or equal to to.
     */
    private int from;

    private int to;

    private boolean isShowed;

    private boolean isClosed;

    /** 是否正在播放 */
    private boolean isPlaying;

    public PlayStatus() {

    }

    // 只有 from 和 to 会写入 Parcel
    protected PlayStatus(Parcel in) {
        from = in.readInt();
        to = in.readInt();
    }

    public static final Creator<PlayStatus> CREATOR = new Creator<PlayStatus>() {
        @Override
        public PlayStatus createFromParcel(Parcel in) {
            return new PlayStatus(in);
        }

        @Override
        public PlayStatus[] newArray(int size) {
            return new PlayStatus[size];
        }
    };

    private int getFrom() {
        return from;
    }

    private int getTo() {
        return to;
    }

    private boolean getShowed() {
        return isShowed;
    }

    private boolean getClosed() {
        return isClosed;
    }

    private boolean getPlaying() {
        return isPlaying;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @CallSuper
    @Override
    public void fromJSON(JSONObject jsonObject) throws Exception {
        // Missing keys give 0 for the integers and false for the flags.
        from = jsonObject.optInt("from");
        to = jsonObject.optInt("to");
        isShowed = jsonObject.optBoolean("isShowed");
        isClosed = jsonObject.optBoolean("isClosed");
        isPlaying = jsonObject.optBoolean("isPlaying");
    }

    @CallSuper
    @Override
    public JSONObject toJSON() throws Exception {
        // Unlike the Parcel path, this writes all five values, so sending the object as JSON keeps
        // the flags.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("from", from);
        jsonObject.put("to", to);
        jsonObject.put("isShowed", isShowed);
        jsonObject.put("isClosed", isClosed);
        jsonObject.put("isPlaying", isPlaying);
        return jsonObject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the range is written here, so a receiver built through the CREATOR sees isShowed,
        // isClosed and isPlaying as false.
        dest.writeInt(from);
        dest.writeInt(to);
    }

    private void setFrom(int from) {
        this.from = from;
    }

    private void setTo(int to) {
        this.to = to;
    }

    private void setPlaying(boolean playing) {
        this.isPlaying = playing;
    }

    private void setShowed(boolean showed) {
        this.isShowed = showed;
    }

    private void setClosed(boolean closed) {
        this.isClosed = closed;
    }
}
