/*
 * Extends SimpleJumpModel with two adapter models and a creation timestamp so that a jump target
 * can be passed through an Android Parcel. writeToParcel writes the parent's data first, then
 * adapterModel, webVideoModel and timestamp, and readFromParcel reads them back in exactly that
 * order. CREATOR builds an empty instance and fills it through readFromParcel. toSimpleJumpModel
 * turns an instance back into a plain SimpleJumpModel that holds only the parent-level jump
 * settings.
 */
package com.ximalaya.ting.android.adsdk.model.jump;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterWebVideoModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.SimpleJumpModel;

/**
 * description 可通信跳转实体
 */
public final class ParcelableJump extends SimpleJumpModel implements Parcelable {
    /**
     * 广告通用模块私有广告信息
     */
    public AdSDKAdapterModel adapterModel;

    /**
     * web私有信息
     */
    public AdSDKAdapterWebVideoModel webVideoModel;

    /**
     * 当前时间戳，用于记录此model创建时间
     */
    public long timestamp = System.currentTimeMillis();

    private AdSDKAdapterModel getAdapterModel() {
        return adapterModel;
    }

    private AdSDKAdapterWebVideoModel getWebVideoModel() {
        return webVideoModel;
    }

    private long getTimestamp() {
        return timestamp;
    }

    /**
     * This must mirror writeToParcel field for field, because reading out of order or skipping a
     * field shifts every later value. Each nested model is read with its own class's loader, and a
     * null written by writeParcelable reads back as null.
     */
    @Override
    public final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.adapterModel = in.readParcelable(AdSDKAdapterModel.class.getClassLoader());
        this.webVideoModel = in.readParcelable(AdSDKAdapterWebVideoModel.class.getClassLoader());
        // This replaces the construction-time timestamp, so an unparceled copy keeps the creation
        // time of the instance that was written rather than the time it was rebuilt.
        this.timestamp = in.readLong();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.adapterModel, flags);
        dest.writeParcelable(this.webVideoModel, flags);
        dest.writeLong(this.timestamp);
    }

    private void setAdapterModel(AdSDKAdapterModel adapterModel) {
        this.adapterModel = adapterModel;
    }

    private void setWebVideoModel(AdSDKAdapterWebVideoModel webVideoModel) {
        this.webVideoModel = webVideoModel;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ParcelableJump> CREATOR = new Creator<ParcelableJump>() {
        @Override
        public final ParcelableJump createFromParcel(Parcel source) {
            // The field initializer stamps a fresh time here, and readFromParcel then overwrites
            // it.
            ParcelableJump jump = new ParcelableJump();
            jump.readFromParcel(source);
            return jump;
        }

        @Override
        public final ParcelableJump[] newArray(int size) {
            return new ParcelableJump[size];
        }
    };

    /**
     * 复制为普通的 SimpleJumpModel
     */
    public static SimpleJumpModel toSimpleJumpModel(ParcelableJump model) {
        // Null in, null out.
        if (model == null) {
            return null;
        }
        // Copies seven parent-level properties; adapterModel, webVideoModel and timestamp are not
        // carried into the result.
        SimpleJumpModel jumpModel = new SimpleJumpModel();
        jumpModel.setUrl(model.getUrl());
        jumpModel.setExternal(model.isExternal());
        jumpModel.setLandScape(model.isLandScape());
        jumpModel.setShowTitle(model.isShowTitle());
        jumpModel.setAdShareData(model.getAdShareData());
        jumpModel.setHasVideoJoining(model.isHasVideoJoining());
        jumpModel.setPositionName(model.getPositionName());
        return jumpModel;
    }
}
