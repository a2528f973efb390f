/*
 * Parcelable description of a page jump: a URL, display flags, optional share data and a position
 * name, all set through setters on a default-constructed instance. CREATOR makes an empty instance
 * and fills it via readFromParcel. That method must read in exactly the order writeToParcel
 * writes: url, landScape, external, share data, showTitle, useX5WebView, hasVideoJoining,
 * positionName. This order differs from the order the fields are declared in, so a new field has
 * to be added at the same position in both methods.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleJumpModel implements Parcelable {

    private String url;
    private boolean landScape;
    /**
     * showTitle and useX5WebView start as true, so a model built without calling their setters has
     * both flags set. The values are parceled, so a receiver sees the sender's flags rather than
     * these defaults.
     */
    private boolean showTitle = true; //是否显示标题
    private boolean useX5WebView = true; //是否使用x5
    private boolean external; //是否外链
    private SimpleShareData adShareData; //分享信息
    private boolean hasVideoJoining;
    private String positionName;

    @Override
    public int describeContents() {
        return 0;
    }

    public SimpleShareData getAdShareData() {
        return adShareData;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isHasVideoJoining() {
        return hasVideoJoining;
    }

    public boolean isLandScape() {
        return landScape;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isUseX5WebView() {
        return useX5WebView;
    }

    public void readFromParcel(Parcel source) {
        url = source.readString();
        landScape = source.readByte() != 0;
        external = source.readByte() != 0;
        // Passes SimpleShareData's class loader so the nested Parcelable can be resolved; a null
        // adShareData written by writeParcelable reads back as null.
        adShareData = source.readParcelable(SimpleShareData.class.getClassLoader());
        showTitle = source.readByte() != 0;
        useX5WebView = source.readByte() != 0;
        hasVideoJoining = source.readByte() != 0;
        positionName = source.readString();
    }

    public void setAdShareData(SimpleShareData adShareData) {
        this.adShareData = adShareData;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setHasVideoJoining(boolean hasVideoJoining) {
        this.hasVideoJoining = hasVideoJoining;
    }

    public void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseX5WebView(boolean useX5WebView) {
        this.useX5WebView = useX5WebView;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // Each boolean takes one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(landScape ? (byte) 1 : 0);
        dest.writeByte(external ? (byte) 1 : 0);
        dest.writeParcelable(adShareData, flags);
        dest.writeByte((byte) (showTitle ? 1 : 0));
        dest.writeByte((byte) (useX5WebView ? 1 : 0));
        dest.writeByte((byte) (hasVideoJoining ? 1 : 0));
        dest.writeString(positionName);
    }

    public static final Parcelable.Creator<SimpleJumpModel> CREATOR = new Parcelable.Creator<SimpleJumpModel>() {
        @Override
        public SimpleJumpModel createFromParcel(Parcel source) {
            SimpleJumpModel model = new SimpleJumpModel();
            model.readFromParcel(source);
            return model;
        }

        @Override
        public SimpleJumpModel[] newArray(int size) {
            return new SimpleJumpModel[size];
        }
    };
}
