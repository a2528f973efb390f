/*
 * Carries the five values shared by ad models: response id, ad id, position id, ad type and
 * report-map JSON text. writeToParcel and readFromParcel handle them in one fixed order.
 * Subclasses call both first, so these fields lead every subclass parcel. This class's CREATOR
 * rebuilds only these five fields.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseAdSDKAdapterModel implements Parcelable {
    private long responseId; // 请求唯一id
    private int adid; // 广告id
    private String adPositionId; // 广告位id
    private int adtype; // 广告类型 1-直跳转化 2-直跳留存 3-聚合转化 4-聚合加载类 5-聚合cpc类 6-聚合cpm类
    private String commonReportMap;// 统一上报链接map 用json表示

    public BaseAdSDKAdapterModel(long responseId, int adid, String adPositionId, int adtype,
                              String commonReportMap) {
        this.responseId = responseId;
        this.adid = adid;
        this.adPositionId = adPositionId;
        this.adtype = adtype;
        this.commonReportMap = commonReportMap;
    }

    public String getAdPositionId() {
        return this.adPositionId;
    }

    public int getAdid() {
        return this.adid;
    }

    public int getAdtype() {
        return this.adtype;
    }

    public String getCommonReportMap() {
        return this.commonReportMap;
    }

    public long getResponseId() {
        return this.responseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.responseId);
        dest.writeInt(this.adid);
        dest.writeString(this.adPositionId);
        dest.writeInt(this.adtype);
        dest.writeString(this.commonReportMap);
    }

    /**
     * Non-final so subclasses can extend it. They call super first and must keep this order, which
     * matches writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.responseId = in.readLong();
        this.adid = in.readInt();
        this.adPositionId = in.readString();
        this.adtype = in.readInt();
        this.commonReportMap = in.readString();
    }

    /**
     * Used by CREATOR and by subclass no-arg constructors that fill fields from a parcel
     * afterwards.
     */
    protected BaseAdSDKAdapterModel() {
    }

    /**
     * Reads only the five base fields and returns a plain base instance.
     */
    public static final Parcelable.Creator<BaseAdSDKAdapterModel> CREATOR = new Parcelable.Creator<BaseAdSDKAdapterModel>() {
        @Override
        public BaseAdSDKAdapterModel createFromParcel(Parcel source) {
            BaseAdSDKAdapterModel baseAdSDKAdapterModel = new BaseAdSDKAdapterModel();
            baseAdSDKAdapterModel.readFromParcel(source);
            return baseAdSDKAdapterModel;
        }

        @Override
        public BaseAdSDKAdapterModel[] newArray(int size) {
            return new BaseAdSDKAdapterModel[size];
        }
    };
}
