/*
 * Carries the display data for an album promoted in a feed ad and exposes it through the
 * IAlbumAdInfo getters. The same eleven string fields travel three ways: fromJSON reads them from
 * JSON, toJSON writes them back, and writeToParcel with readFromParcel moves them across a Parcel.
 * The JSON methods and the Parcel methods are separate routes that must each keep their own key
 * set or field order. The setters are private, so values come only from JSON or a Parcel.
 */
package com.ximalaya.ting.android.adsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.external.feedad.IAlbumAdInfo;

import org.json.JSONObject;

public class AlbumAdInfo implements Parcelable, JsonSerializable, IAlbumAdInfo {

    public AlbumAdInfo() {
        super();
    }

    /**
     * Rebuilds an instance from a Parcel. Correctness depends on readFromParcel reading the fields
     * in exactly the order writeToParcel wrote them.
     */
    protected AlbumAdInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Lets Android recreate AlbumAdInfo objects and arrays from a Parcel, for example when one is
     * passed in an Intent or Bundle.
     */
    public static final Creator<AlbumAdInfo> CREATOR = new Creator<AlbumAdInfo>() {
        @Override
        public AlbumAdInfo createFromParcel(Parcel in) {
            return new AlbumAdInfo(in);
        }

        @Override
        public AlbumAdInfo[] newArray(int size) {
            return new AlbumAdInfo[size];
        }
    };

    /**
     * Every field is a string, including the count and the score, so JSON numbers arrive as text
     * and no number parsing happens in this class.
     */
    private String albumCornerMark;
    private String cover;
    private String title;
    private String broadcasterAvata;
    private String broadcasterName;
    private String recommendTags;
    private String subscribleCount;
    private String evaluateScore;
    private String promoteType;
    private String promoteId;
    private String broadcasterId;

    private void setAlbumCornerMark(String albumCornerMark) {
        this.albumCornerMark = albumCornerMark;
    }

    private void setCover(String cover) {
        this.cover = cover;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setBroadcasterAvata(String broadcasterAvata) {
        this.broadcasterAvata = broadcasterAvata;
    }

    private void setBroadcasterName(String broadcasterName) {
        this.broadcasterName = broadcasterName;
    }

    private void setRecommendTags(String recommendTags) {
        this.recommendTags = recommendTags;
    }

    private void setSubscribleCount(String subscribleCount) {
        this.subscribleCount = subscribleCount;
    }

    private void setEvaluateScore(String evaluateScore) {
        this.evaluateScore = evaluateScore;
    }

    private void setPromoteType(String promoteType) {
        this.promoteType = promoteType;
    }

    private void setPromoteId(String promoteId) {
        this.promoteId = promoteId;
    }

    private void setBroadcasterId(String broadcasterId) {
        this.broadcasterId = broadcasterId;
    }

    @Override
    public void fromJSON(JSONObject jsonObject) throws Exception {
        // The first six keys go through the shared helper. The last five use optString, which
        // returns "" rather than null when the key is absent.
        albumCornerMark = AdCommonUtils.optJsonString(jsonObject, "albumCornerMark");
        cover = AdCommonUtils.optJsonString(jsonObject, "cover");
        title = AdCommonUtils.optJsonString(jsonObject, "title");
        broadcasterAvata = AdCommonUtils.optJsonString(jsonObject, "broadcasterAvata");
        broadcasterName = AdCommonUtils.optJsonString(jsonObject, "broadcasterName");
        recommendTags = AdCommonUtils.optJsonString(jsonObject, "recommendTags");
        subscribleCount = jsonObject.optString("subscribleCount");
        evaluateScore = jsonObject.optString("evaluateScore");
        promoteType = jsonObject.optString("promoteType");
        promoteId = jsonObject.optString("promoteId");
        broadcasterId = jsonObject.optString("broadcasterId");
    }

    @Override
    public JSONObject toJSON() throws Exception {
        // The JSON keys match the fields one to one. In Android's org.json, putting a null value
        // removes the key, so a null field is left out of the result rather than written as null.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("albumCornerMark", albumCornerMark);
        jsonObject.put("cover", cover);
        jsonObject.put("title", title);
        jsonObject.put("broadcasterAvata", broadcasterAvata);
        jsonObject.put("broadcasterName", broadcasterName);
        jsonObject.put("recommendTags", recommendTags);
        jsonObject.put("subscribleCount", subscribleCount);
        jsonObject.put("evaluateScore", evaluateScore);
        jsonObject.put("promoteType", promoteType);
        jsonObject.put("promoteId", promoteId);
        jsonObject.put("broadcasterId", broadcasterId);
        return jsonObject;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding, removing or reordering
     * a field here without the same change there shifts every later value.
     */
    private void readFromParcel(Parcel in) {
        albumCornerMark = in.readString();
        cover = in.readString();
        title = in.readString();
        broadcasterAvata = in.readString();
        broadcasterName = in.readString();
        recommendTags = in.readString();
        subscribleCount = in.readString();
        evaluateScore = in.readString();
        promoteType = in.readString();
        promoteId = in.readString();
        broadcasterId = in.readString();
    }

    @Override
    public String getAlbumCornerMark() {
        return albumCornerMark;
    }

    @Override
    public String getBroadcasterAvata() {
        return broadcasterAvata;
    }

    @Override
    public String getBroadcasterName() {
        return broadcasterName;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public String getEvaluateScore() {
        return evaluateScore;
    }

    @Override
    public String getPromoteId() {
        return promoteId;
    }

    @Override
    public String getPromoteType() {
        return promoteType;
    }

    @Override
    public String getRecommendTags() {
        return recommendTags;
    }

    @Override
    public String getSubscribleCount() {
        return subscribleCount;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The interface's uid is backed by broadcasterId, which JSON and the Parcel carry under the
     * name "broadcasterId".
     */
    @Override
    public String getUid() {
        return broadcasterId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the Parcel layout that readFromParcel expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumCornerMark);
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeString(broadcasterAvata);
        dest.writeString(broadcasterName);
        dest.writeString(recommendTags);
        dest.writeString(subscribleCount);
        dest.writeString(evaluateScore);
        dest.writeString(promoteType);
        dest.writeString(promoteId);
        dest.writeString(broadcasterId);
    }
}
