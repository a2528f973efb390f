/*
 * Describes one ad download task: source url, ad and display data, save location, progress, speed,
 * retry count and a status code from Status. Instances come from a Builder, from a bare key or
 * from a Parcel; the first two start in WAITING with timeId set to the current time. equals and
 * hashCode both take identity from onlyKey() plus adId, so two tasks with the same key and ad id
 * count as one in a set or map even when their progress differs. writeToParcel and the Parcel
 * constructor must list the fields in the same order for an instance to be passed through a
 * Parcel.
 */
package com.ximalaya.ting.android.adsdk.external.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class XmDownloadInfo implements Parcelable {

    /**唯一标识*/
    public long timeId;
    /** 0:等待下载中，1：开始下载 2：下载中 3：下载完成 4：暂停 5：下载失败 6:删除，7:安装成功*/
    public int status;
    public int sceneId;
    /***广告id*/
    public long adId;
    public String url;
    /***名字*/
    public String name;
    /***描述*/
    public String desc;
    /***图标*/
    public String icon;

    public String positionName;
    public long responseId;

    /**保存的目录*/
    public String path;
    public String fileName;
    /**下载的进度*/
    public int progress;
    public long taskId;

    public double speed;
    public int retryCount;
    /** 是否在执行*/
    public boolean isRunning;
    //总的大小
    public long totalSize;
    //下载的临时大小
    public long tempSize;
    //下载完成可进行静默安装
    public boolean isDownloadBackground;
    //下载进度条点击方式
    public int downloadProgressBarClickType = 2;
    public String packageName;
    public long downloadTime;

    /**
     * Explicit identity key; when it is null or empty, onlyKey() falls back to url.
     */
    private String onlyKeyValue;

    /**
     * Shared starting state for the key and Builder constructors. timeId takes
     * System.currentTimeMillis(), so two tasks made in the same millisecond get the same value.
     */
    private XmDownloadInfo() {
        retryCount = 0;
        isRunning = true;
        timeId = System.currentTimeMillis();
        status = Status.WAITING;
    }

    public XmDownloadInfo(String onlyKeyValue) {
        this();
        this.onlyKeyValue = onlyKeyValue;
    }

    /**
     * downloadProgressBarClickType replaces the field default of 2 with the builder's value, which
     * is 0 unless setDownloadProgressBarClickType was called.
     */
    public XmDownloadInfo(Builder builder) {
        this();
        this.url = builder.url;
        this.adId = builder.adId;
        this.name = builder.name;
        this.desc = builder.desc;
        this.icon = builder.icon;
        this.onlyKeyValue = builder.onlyKey;
        this.responseId = builder.responseId;
        this.positionName = builder.positionName;
        this.packageName = builder.packageName;
        this.downloadProgressBarClickType = builder.downloadProgressBarClickType;
        this.fileName = builder.fileName;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null keys as equal, and comparing adId as text gives the
        // same result as comparing the longs. Example: two infos with no explicit key, url "a" and
        // adId 5 are equal even if their status or progress differ.
        if (obj != null && obj instanceof XmDownloadInfo) {
            XmDownloadInfo downloadInfo = (XmDownloadInfo) obj;
            return TextUtils.equals(onlyKey(), downloadInfo.onlyKey()) && TextUtils.equals(this.adId+"", downloadInfo.adId+"");
        }
        return false;
    }

    /**
     * 保存的全路径
     */
    public String getSavePath() {
        // Joins path and fileName with the platform separator. If either is unset, the literal
        // text null appears in the result, for example "null/app.apk".
        return path + File.separator + fileName;
    }

    /**
     * Hashes onlyKey() and adId, the same values equals compares.
     */
    @Override
    public int hashCode() {
        int result = 1;
        String key = onlyKey();
        result = 31 + (key == null ? 0 : key.hashCode());
        // Mixing the high and low halves with XOR keeps all 64 bits of adId in the int, the same
        // scheme as Long.hashCode.
        result = 31 * result + (int) (adId ^ (adId >>> 32));
        return result;
    }

    /**
     * Returns the explicit key when it is set, else url, so a task built without setOnlyKey is
     * identified by its url. Returns null when both are unset.
     */
    public String onlyKey() {
        if (!TextUtils.isEmpty(onlyKeyValue)) {
            return onlyKeyValue;
        }
        return url;
    }

    @Override
    public String toString() {
        return "info {" +
                "taskId=" + taskId +
                ", adId=" + adId +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", icon='" + icon + '\'' +
                ", path='" + path + '\'' +
                ", progress=" + progress +
                ", status=" + status +
                ", isRunning=" + isRunning +
                ", totalSize=" + totalSize +
                ", tempSize=" + tempSize +
                ", downloadProgressBarClickType=" + downloadProgressBarClickType +
                ", packageName=" + packageName +
                '}';
    }

    /**
     * Collects fields for XmDownloadInfo(Builder). url comes through the constructor, and the
     * setters return this so calls chain. fileName has no setter and is assigned on the public
     * field.
     */
    public static class Builder {
        public String url;
        public long adId;
        public String name;
        public String desc;
        public String icon;
        public String onlyKey;

        public long responseId;
        public String positionName;
        public int downloadProgressBarClickType;
        public String packageName;
        public String fileName;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setAdId(long adId) {
            this.adId = adId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public Builder setOnlyKey(String onlyKey) {
            this.onlyKey = onlyKey;
            return this;
        }

        public Builder setResponseId(long responseId) {
            this.responseId = responseId;
            return this;
        }

        public Builder setPositionName(String positionName) {
            this.positionName = positionName;
            return this;
        }

        public Builder setDownloadProgressBarClickType(int downloadProgressBarClickType) {
            this.downloadProgressBarClickType = downloadProgressBarClickType;
            return this;
        }
        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Each call makes a new info with a fresh timeId and WAITING status.
         */
        public XmDownloadInfo build() {
            return new XmDownloadInfo(this);
        }
    }


    //下载状态
    public interface Status {
        // '0:等待下载中，1：开始下到  2：下载中 3：下载完成 4：暂停 5：下载失败 6删除',
        static final int WAITING = 0;
        /**
         * Codes are kept in status and parcelled as a plain int; nothing here limits status to
         * these values.
         */
        static final int STARTED = 1;
        static final int DOWNLOADING = 2;
        static final int FINISHED = 3;
        static final int STOPPED = 4;
        static final int ERROR = 5;
        static final int DELETE = 6;
        static final int INSTALLED = 7;
    }

    //图片中心的几个场景
    public interface SCENE {
        static final int NODOWNLOAD = 1;
        static final int DOWNLOADING = 2;
        static final int DOWNLOADED = 3;
        static final int INSTALLED = 4;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; positionName, responseId,
     * downloadTime and isDownloadBackground are not written, so they come back as defaults.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(timeId);
        parcel.writeInt(status);
        parcel.writeLong(adId);
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(desc);
        parcel.writeString(icon);
        parcel.writeString(path);
        parcel.writeInt(progress);
        parcel.writeLong(taskId);
        parcel.writeDouble( speed);
        parcel.writeInt(retryCount);
        parcel.writeByte(isRunning?(byte) 1:(byte) 0);
        parcel.writeLong(totalSize);
        parcel.writeLong(tempSize);
        parcel.writeInt(downloadProgressBarClickType);
        parcel.writeString(fileName);
        parcel.writeInt(sceneId);
        parcel.writeString(onlyKeyValue);
        parcel.writeString(packageName);

    }

    /**
     * Reads in exactly the order of writeToParcel; a field added to one side must be added at the
     * same position on the other, or every later read is shifted. timeId, status, retryCount and
     * isRunning come from the parcel, not from the defaults.
     */
    protected XmDownloadInfo(Parcel parcel) {
        this.retryCount = 0;
        this.isRunning = true;
        this.timeId = parcel.readLong();
        this.status = parcel.readInt();
        this.adId = parcel.readLong();
        this.url = parcel.readString();
        this.name = parcel.readString();
        this.desc= parcel.readString();
        this.icon= parcel.readString();
        this.path= parcel.readString();
        this.progress= parcel.readInt();
        this.taskId= parcel.readLong();
        this.speed= parcel.readDouble();
        this.retryCount= parcel.readInt();
        // Booleans travel as one byte, and any nonzero byte reads as true.
        this.isRunning= parcel.readByte() != 0;
        this.totalSize= parcel.readLong();
        this.tempSize= parcel.readLong();
        this.downloadProgressBarClickType= parcel.readInt();
        this.fileName= parcel.readString();
        this.sceneId= parcel.readInt();
        this.onlyKeyValue= parcel.readString();
        this.packageName= parcel.readString();
    }

    /**
     * Lets Android rebuild instances through the Parcel constructor and create arrays of them.
     */
    public static final Creator<XmDownloadInfo> CREATOR = new Creator() {
        @Override
        public XmDownloadInfo createFromParcel(Parcel in) {
            return new XmDownloadInfo(in);
        }

        @Override
        public XmDownloadInfo[] newArray(int size) {
            return new XmDownloadInfo[size];
        }
    };

}
