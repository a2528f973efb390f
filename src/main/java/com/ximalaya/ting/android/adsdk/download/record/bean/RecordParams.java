/*
 * Holds the fields sent with each download record event and carries them between components as a
 * Parcelable. Three constructors fill it from a download info, a feed ad (through an adapter
 * model) or an adapter model, and each copies a different subset. The remaining fields stay at
 * zero or null until callers assign the public fields directly. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package com.ximalaya.ting.android.adsdk.download.record.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * record的参数，所有当前需要上报的参数都封装于此
 */
public final class RecordParams implements Parcelable {
    /**
     * 广告responseId
     */
    public long responseId;

    /**
     * 广告item id
     */
    public long adId;

    /**
     * 广告位名称
     */
    public String positionName;

    /**
     * 安装来源
     */
    public String installSource;

    /**
     * 来源sourceUrl
     */
    public String sourceUrl;

    /**
     * 来源类型，为详细描述sourceUrl的类型
     */
    public int sourceType;
    /**
     * 是否安装
     * 1：已安装  0：未安装
     */
    public int installed;

    /**
     * 区分下载应用的安装过程是点击Progress区域还是CTA区域，用于上报统计
     */
    public int downloadProgressBarClickType;

    /**
     * 安装包名
     */
    public String installPackageName;

    /**
     * app是否在前台
     * 1：app在前台  0：app在后台
     */
    private int foreground;

    /**
     * 下载进度
     */
    public int progress;

    /**
     * 下载中标题，本字段用于存储APK Md5
     */
    public String downloadTitle;

    /**
     * 唤醒DeepLink信息
     */
    public String deepLink;

    /**
     * Leaves every field at its default: 0 for numbers and null for strings.
     */
    public RecordParams() {

    }

    /**
     * sceneId is filled only by the download-info constructor and the parcel. The adapter-model
     * constructors leave it 0.
     */
    public int sceneId;

    /**
     * Copies seven fields, with the download's packageName becoming installPackageName.
     * installSource, installed, foreground, downloadTitle, deepLink, sourceUrl and sourceType stay
     * at their defaults.
     */
    public RecordParams(@NonNull XmDownloadInfo xmDownloadInfo) {
        this.responseId = xmDownloadInfo.responseId;
        this.adId = xmDownloadInfo.adId;
        this.positionName = xmDownloadInfo.positionName;
        this.progress = xmDownloadInfo.progress;
        this.installPackageName = xmDownloadInfo.packageName;
        this.downloadProgressBarClickType = xmDownloadInfo.downloadProgressBarClickType;
        this.sceneId = xmDownloadInfo.sceneId;
    }

    public RecordParams(FeedAd feedAd) {
        // The feed ad is converted to an adapter model first, so it gets the same four fields as
        // the adapter-model constructor.
        this(AdModelConverter.toAdModel(feedAd));
    }

    public RecordParams(AdSDKAdapterModel adModel) {
        // A null model returns early and gives an all-default object, the same as the no-argument
        // constructor.
        if (adModel == null) {
            return;
        }
        this.responseId = adModel.getResponseId();
        this.adId = adModel.getAdid();
        this.positionName = adModel.getPositionName();
        this.downloadProgressBarClickType = adModel.getDownloadProgressBarClickType();

    }

    @Override
    public String toString() {
        // Omits progress, downloadTitle, deepLink, sourceUrl, sourceType and sceneId. It also
        // labels adId as adItemId and foreground as isForeground.
        return "RecordParams {" +
                "responseId=" + responseId +
                ", adItemId=" + adId +
                ", positionName='" + positionName + '\'' +
                ", installSource='" + installSource + '\'' +
                ", installed=" + installed +
                ", downloadProgressBarClickType=" + downloadProgressBarClickType +
                ", installPackageName='" + installPackageName + '\'' +
                ", isForeground=" + foreground +
                '}';
    }

    private long getResponseId() {
        return responseId;
    }

    private void setPositionName(String positionName) {
        this.positionName = positionName;
    }


    private String getPositionName() {
        return positionName;
    }

    private void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    private String getInstallSource() {
        return installSource;
    }

    private void setInstalled(int installed) {
        this.installed = installed;
    }

    private void setDownloadProgressBarClickType(int downloadProgressBarClickType) {
        this.downloadProgressBarClickType = downloadProgressBarClickType;
    }

    private void setInstallPackageName(String installPackageName) {
        this.installPackageName = installPackageName;
    }

    private void setForeground(int foreground) {
        this.foreground = foreground;
    }

    private int getInstalled() {
        return installed;
    }

    private int getDownloadProgressBarClickType() {
        return downloadProgressBarClickType;
    }

    private String getInstallPackageName() {
        return installPackageName;
    }

    private int getForeground() {
        return foreground;
    }

    private void setProgress(int progress) {
        this.progress = progress;
    }

    private int getProgress() {
        return this.progress;
    }

    private void setDownloadTitle(String downloadTitle) {
        this.downloadTitle = downloadTitle;
    }

    private String getDownloadTitle() {
        return this.downloadTitle;

    }

    private void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    private String getDeepLink() {
        return this.deepLink;
    }

    private long getAdId() {
        return adId;
    }

    private void resetResponseId() {
        this.responseId = 0;
    }

    private void resetAdId() {
        this.adId = 0;
    }

    private void setSourceUrl(String url) {
        this.sourceUrl = url;
    }

    private String getSourceUrl() {
        return sourceUrl;
    }

    private void setSourceType(int value) {
        this.sourceType = value;
    }

    private int getSourceType() {
        return sourceType;
    }

    private void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    private int getSceneId() {
        return sceneId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only longs, ints and strings are written, with no file descriptors.
        return 0;
    }


    /**
     * Reads 14 fields in the order writeToParcel writes them. Adding or reordering a field in one
     * method but not the other shifts every later value, for example reading a string where an int
     * was written.
     */
    protected RecordParams(Parcel in) {
        responseId = in.readLong();
        adId = in.readLong();
        positionName = in.readString();
        installSource = in.readString();
        installed = in.readInt();
        downloadProgressBarClickType = in.readInt();
        installPackageName = in.readString();
        foreground = in.readInt();
        progress = in.readInt();
        downloadTitle = in.readString();
        deepLink = in.readString();
        sourceUrl = in.readString();
        sourceType = in.readInt();
        sceneId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is two longs followed by strings and ints interleaved, ending with
        // sourceType and sceneId. It must match the Parcel constructor field by field.
        dest.writeLong(responseId);
        dest.writeLong(adId);
        dest.writeString(positionName);
        dest.writeString(installSource);
        dest.writeInt(installed);
        dest.writeInt(downloadProgressBarClickType);
        dest.writeString(installPackageName);
        dest.writeInt(foreground);
        dest.writeInt(progress);
        dest.writeString(downloadTitle);
        dest.writeString(deepLink);
        dest.writeString(sourceUrl);
        dest.writeInt(sourceType);
        dest.writeInt(this.sceneId);
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR field to rebuild instances.
     * newArray only allocates an array of nulls.
     */
    public static final Creator<RecordParams> CREATOR = new Creator<RecordParams>() {
        @Override
        public RecordParams createFromParcel(Parcel in) {
            return new RecordParams(in);
        }

        @Override
        public RecordParams[] newArray(int size) {
            return new RecordParams[size];
        }
    };
}
