/*
 * Describes one carousel ad entry: its order, a type code, a cover, a video cover and a list of
 * carousel cover images. The entry can be filled from JSON or written to JSON, and it can cross a
 * Parcel. The CREATOR rebuilds the object inline using the same read sequence as the private
 * readFromParcel. Outside code reads and writes the public fields, because the getters and setters
 * are private.
 */
package com.ximalaya.ting.android.adsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import java.util.List;

import org.json.JSONObject;

public class CarouselAd implements Parcelable, JsonSerializable {

    /**
     * Possible values of type. optInt yields 0 when "type" is missing, so such an entry counts as
     * TYPE_NONE.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    public int order;

    public int type;

    public String cover;

    public String videoCover;

    public List<String> carouselCovers;


    public CarouselAd() {
    }

    /**
     * Reads the fields in the same sequence writeToParcel writes them. A null list that was
     * written by writeStringList comes back as null from createStringArrayList.
     */
    public static final Creator<CarouselAd> CREATOR = new Creator<CarouselAd>() {
        @Override
        public CarouselAd createFromParcel(Parcel in) {
            CarouselAd carouselAd = new CarouselAd();
            carouselAd.order = in.readInt();
            carouselAd.type = in.readInt();
            carouselAd.cover = in.readString();
            carouselAd.videoCover = in.readString();
            carouselAd.carouselCovers = in.createStringArrayList();
            return carouselAd;
        }

        @Override
        public CarouselAd[] newArray(int size) {
            return new CarouselAd[size];
        }
    };

    private int getOrder() {
        return order;
    }

    private int getType() {
        return type;
    }

    private String getCover() {
        return cover;
    }

    private String getVideoCover() {
        return videoCover;
    }

    private List<String> getCarouselCovers() {
        return carouselCovers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @CallSuper
    @Override
    public void fromJSON(JSONObject jsonObject) throws Exception {
        // A missing "order" or "type" becomes 0.
        order = jsonObject.optInt("order");
        type = jsonObject.optInt("type");
        cover = AdCommonUtils.optJsonString(jsonObject, "cover");
        videoCover = AdCommonUtils.optJsonString(jsonObject, "videoCover");
        // When "carouselCovers" is absent or not an array, optJSONArray returns null, and that
        // null is what the conversion helper receives.
        carouselCovers = AdCommonUtils.jsonToStringList(jsonObject.optJSONArray("carouselCovers"));
    }

    @CallSuper
    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("order", order);
        jsonObject.put("type", type);
        jsonObject.put("cover", cover);
        jsonObject.put("videoCover", videoCover);
        jsonObject.put("carouselCovers", AdCommonUtils.stringListToJson(carouselCovers));
        return jsonObject;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match both the CREATOR and readFromParcel.
        dest.writeInt(order);
        dest.writeInt(type);
        dest.writeString(cover);
        dest.writeString(videoCover);
        dest.writeStringList(carouselCovers);
    }

    private void setOrder(int order) {
        this.order = order;
    }

    private void setType(int type) {
        this.type = type;
    }

    private void setCover(String cover) {
        this.cover = cover;
    }

    private void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    private void setCarouselCovers(List<String> carouselCovers) {
        this.carouselCovers = carouselCovers;
    }

    private void readFromParcel(Parcel in) {
        order = in.readInt();
        type = in.readInt();
        cover = in.readString();
        videoCover = in.readString();
        carouselCovers = in.createStringArrayList();
    }
}
