/*
 * Holds everything one ad needs once it is delivered: reporting and third-party tracking URLs,
 * landing, deep and download links, download-app details, popup and animation styles, and assorted
 * tracking strings. Values arrive through the all-field constructor or by reading a Parcel. After
 * that, only a few setters and resetWebVideoModel change them. Parceling writes the base fields
 * first, then this class's fields in a fixed order, then a trailing check int. readFromParcel
 * reads back in exactly that order and rejects the data if the check int does not match. The
 * nested permission list and the web video model are parceled inline. Gson names apply to
 * shareFlag.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.adsdk.base.util.HashUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSDKAdapterModel extends BaseAdSDKAdapterModel implements Parcelable {

    private List<String> clickUrls; // 点击上报
    private List<String> thirdShowStatUrls; // 第三方监测的展示上报链接
    private List<String> thirdClickStatUrls; // 第三方监测的点击上报链接

    private String realLink; // 点击跳转的地址,包括h5，广告的落地页地址，下载地址
    private String linkUrl; // 广告的视频动画的url地址
    private int downloadMonitorMoment;//下载秒数之后才进行监控，由服务器下发 例如5s， 监控逻辑 1：【无服务端配置】过app后不进行监控 2：【服务端下发值为0】从头监测 3：【服务端下发值为>0】 

    private String dpRealLink; // 下载链接(app,deeplink)
    private int linkType;// 链接类型：0：h5，1：app应用的下载地址
    private int clickType;// 点击类型：0：从头播放视频，1：从中间开始播放视频（断点续播）
    private String downloadAppLogo; // 下载app的logo
    private String downloadAppName; // 下载app的name
    private String downloadAppDesc; // 下载app的描述
    private int downloadProgressBarClickType;//下载进度条点击后的行为,0:不做任何处理,1:原样展示下载button,2:仅出现底部下载框样式,默认为0

    private String clientIp; // 客户端本地ip

    private List<String> showTokens; // 监测链接 无监测链接时 为null 添加接口支持
    private List<String> clickTokens; // 点击监测链接 无监测链接时 为null 添加接口支持
    /**
     * These two flags are stored next to the token lists. Nothing in this class compares a flag
     * with whether its list is null, so callers must look at both.
     */
    private boolean showTokenEnable;
    private boolean clickTokenEnable;

    private int closeStyle; // 点击关闭按钮样式:0:直接关闭不拉取下个拉新广告，跳过当前包并减缓10min拉取开屏，1:启动时不出现广告，2:拉下个拉新广告,默认1

    private int columnSequence; // 对应广告位的列的显示顺序
    private String homeRank; // 首页运营位序，示例：第6屏，第4个运营位
    /**
     * This default of 1 only survives on an instance built with the no-arg constructor and never
     * filled. The full constructor and readFromParcel both overwrite it.
     */
    private int displayAnimation = 1; // 广告显示动画 0-无 1-首帧放大动画

    private int animationType;//头条自己的动画样式
    private int openlinkType;//打开方式
    private int isInternal;//是否内拉
    /**
     * For Gson this field is written under the key "isShareFlag", and when reading, the key
     * "shareFlag" is also accepted.
     */
    @SerializedName(alternate = "shareFlag", value = "isShareFlag")
    private boolean shareFlag;
    /**
     * Held in memory as a live JSONObject but parceled as its JSON text. See writeToParcel and
     * readFromParcel for how null and bad text are handled.
     */
    private JSONObject shareData;//内拉分享内容

    private String appPackageName;// 安卓应用的包名
    private String positionName; // 广告位名称
    private String name; // 广告非内拉落地页的跳转地址

    private List<String> thirdDpArouseUrl; //第三方监测的唤起成功上报链接
    private List<String> thirdDpArouseFailUrl; //第三方的唤起失败上报链接

    /**
     * The true default matters only for an unfilled no-arg instance. The full constructor and
     * readFromParcel always set it.
     */
    private boolean enableDownloadPopUp = true; // 下载弹窗广告是否关闭,true 为否,false 为关
    private int downloadPopupStyle; // 多种直跳下载弹窗样式：10-左图右部，1-底部弹窗自适应，2-底部弹窗全屏，3-中间弹窗
    private int downloadPopUpClickArea;// 0:全区域，1:仅下载图标

    private String providerName; // SDK厂商名字

    private boolean landScape;//是否是横屏视频

    /**
     * May be null. It is parceled with writeParcelable, which carries null through, and
     * resetWebVideoModel sets it back to null.
     */
    private AdSDKAdapterWebVideoModel webVideoModel;

    private String appVersion;//应用的版本号
    private String appSize;//应用的大小
    private String appDeveloper;//应用的开发者
    private String appPrivacyPolicy;//应用的隐私政策
    /**
     * Parceled as a typed list through AdSDKAppPermission.CREATOR, so its elements must stay that
     * exact type for the read side to rebuild them.
     */
    private List<AdSDKAppPermission> appPermissions;//应用的权限列表

    private String slotId;
    private String wxMiniProgramId;

    private long landingPageResId;

    /**
     * startAt and endAt are stored and parceled as raw longs. This class neither reads nor
     * compares them.
     */
    private long startAt;
    private long endAt;
    private boolean previewAd;
    private boolean trueExposure;
    private List<String> showUrls;
    private String thirdStatUrl;
    private String slotShowReportExt;
    private String userShowReportExt;
    private String adpr;
    private String recSrc;
    private String recTrack;
    private String bucketIds;
    private String adBucketIds;
    private String dspPositionId;
    private int strongType;
    private String logo;
    private String clickTitle;
    private String buttonText;
    private  boolean enableShowProcessButton;
    private boolean clickReportFlag;
    private long promoteTrackId;
    private int clickJumpType;
    private int dpRetrySecond;
    private int showStyle;

    /**
     * One app permission entry made of a name and a description. It is parceled as two strings,
     * name first, and the Parcel constructor must read them in that same order.
     */
    public static class AdSDKAppPermission implements Parcelable {
        private String permissionName;
        private String permissionDesc;

        public String getPermissionDesc() {
            return permissionDesc;
        }

        public String getPermissionName() {
            return permissionName;
        }

        public void setPermissionDesc(String permissionDesc) {
            this.permissionDesc = permissionDesc;
        }

        public void setPermissionName(String permissionName) {
            this.permissionName = permissionName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.permissionName);
            dest.writeString(this.permissionDesc);
        }

        public AdSDKAppPermission() {
        }

        /**
         * Reads name and then description, mirroring writeToParcel. Swapping the two would
         * silently exchange the values.
         */
        protected AdSDKAppPermission(Parcel in) {
            this.permissionName = in.readString();
            this.permissionDesc = in.readString();
        }

        /**
         * Used by createTypedArrayList in the outer readFromParcel to rebuild each element of
         * appPermissions.
         */
        public static final Parcelable.Creator<AdSDKAppPermission> CREATOR = new Parcelable.Creator<AdSDKAppPermission>() {
            @Override
            public AdSDKAppPermission createFromParcel(Parcel source) {
                return new AdSDKAppPermission(source);
            }

            @Override
            public AdSDKAppPermission[] newArray(int size) {
                return new AdSDKAppPermission[size];
            }
        };
    }

    /**
     * Needed by CREATOR, which creates an empty instance and then calls readFromParcel. Until
     * then, fields hold their declared defaults: null, 0, false, or the two explicit defaults
     * above.
     */
    public AdSDKAdapterModel() {
    }

    /**
     * Assigns every argument as given, with no validation or null checks. Lists, shareData and
     * webVideoModel are kept by reference, so later changes the caller makes to those objects show
     * up in this model.
     */
    public AdSDKAdapterModel(long responseId, int adid, String adPositionId, int adtype, String commonReportMap,
                             List<String> clickUrls, List<String> thirdShowStatUrls, List<String> thirdClickStatUrls,
                             String realLink, String linkUrl, int downloadMonitorMoment,String dpRealLink, int linkType, int clickType,
                             String downloadAppLogo, String downloadAppName, String downloadAppDesc,int downloadProgressBarClickType, String clientIp,
                             List<String> showTokens, List<String> clickTokens, boolean showTokenEnable, boolean clickTokenEnable, int closeStyle, int columnSequence,
                             String homeRank, int displayAnimation,int animationType,int openlinkType,int isInternal,boolean shareFlag,JSONObject shareData, String appPackageName, String positionName, String name,
                             List<String> thirdDpArouseUrl, List<String> thirdDpArouseFailUrl,
                             boolean enableDownloadPopUp, int downloadPopupStyle,int downloadPopUpClickArea, String providerName, boolean landScape,
                             AdSDKAdapterWebVideoModel webVideoModel,String appVersion
        ,String appSize,String appDeveloper,String appPrivacyPolicy,List<AdSDKAppPermission> appPermissions
            ,String slotId,String wxMiniProgramId,long landingPageResId,long startAt,long endAt,boolean previewAd,boolean trueExposure
            ,List<String> showUrls,String thirdStatUrl,String slotShowReportExt,String userShowReportExt
            ,String adpr,String recSrc,String recTrack,String bucketIds,String adBucketIds,String dspPositionId
            ,int strongType,String logo,String clickTitle
            ,String buttonText
            ,boolean enableShowProcessButton
            ,boolean clickReportFlag,long promoteTrackId,int clickJumpType,int dpRetrySecond
            ,int showStyle) {

        // The first five arguments belong to the base class, which stores them and parcels them
        // ahead of everything declared here.
        super(responseId, adid, adPositionId, adtype, commonReportMap);
        this.clickUrls = clickUrls;
        this.thirdShowStatUrls = thirdShowStatUrls;
        this.thirdClickStatUrls = thirdClickStatUrls;
        this.realLink = realLink;
        this.linkUrl = linkUrl;
        this.downloadMonitorMoment = downloadMonitorMoment;
        this.dpRealLink = dpRealLink;
        this.linkType = linkType;
        this.clickType = clickType;
        this.downloadAppLogo = downloadAppLogo;
        this.downloadAppName = downloadAppName;
        this.downloadAppDesc = downloadAppDesc;
        this.downloadProgressBarClickType = downloadProgressBarClickType;
        this.clientIp = clientIp;
        this.showTokens = showTokens;
        this.clickTokens = clickTokens;
        this.showTokenEnable = showTokenEnable;
        this.clickTokenEnable = clickTokenEnable;
        this.closeStyle = closeStyle;
        this.columnSequence = columnSequence;
        this.homeRank = homeRank;
        this.displayAnimation = displayAnimation;
        this.animationType = animationType;
        this.openlinkType = openlinkType;
        this.isInternal = isInternal;
        this.shareFlag = shareFlag;
        this.shareData = shareData;
        this.appPackageName = appPackageName;
        this.positionName = positionName;
        this.name = name;
        this.thirdDpArouseUrl = thirdDpArouseUrl;
        this.thirdDpArouseFailUrl = thirdDpArouseFailUrl;
        this.enableDownloadPopUp = enableDownloadPopUp;
        this.downloadPopupStyle = downloadPopupStyle;
        this.downloadPopUpClickArea = downloadPopUpClickArea;
        this.providerName = providerName;
        this.landScape = landScape;
        this.webVideoModel = webVideoModel;
        this.appVersion = appVersion;
        this.appSize = appSize;
        this.appDeveloper = appDeveloper;
        this.appPrivacyPolicy = appPrivacyPolicy;
        this.appPermissions = appPermissions;
        this.slotId = slotId;
        this.wxMiniProgramId = wxMiniProgramId;
        this.landingPageResId = landingPageResId;
        this.startAt = startAt;
        this.endAt = endAt;
        this.previewAd = previewAd;
        this.trueExposure = trueExposure;
        this.showUrls = showUrls;
        this.thirdStatUrl = thirdStatUrl;
        this.slotShowReportExt = slotShowReportExt;
        this.userShowReportExt = userShowReportExt;
        this.adpr = adpr;
        this.recSrc = recSrc;
        this.recTrack = recTrack;
        this.bucketIds = bucketIds;
        this.adBucketIds = adBucketIds;
        this.dspPositionId = dspPositionId;
        this.strongType = strongType;
        this.logo = logo;
        this.clickTitle = clickTitle;
        this.buttonText = buttonText;
        this.enableShowProcessButton=enableShowProcessButton;
        this.clickReportFlag = clickReportFlag;
        this.promoteTrackId = promoteTrackId;
        this.clickJumpType = clickJumpType;
        this.dpRetrySecond = dpRetrySecond;
        this.showStyle = showStyle;

    }

    public boolean isEnableDownloadPopUp() {
        return enableDownloadPopUp;
    }

    /**
     * Returns the stored list itself, not a copy. Edits made through it change this model and what
     * the next writeToParcel sends.
     */
    public List<String> getClickUrls() {
        return this.clickUrls;
    }

    public List<String> getThirdShowStatUrls() {
        return this.thirdShowStatUrls;
    }

    public List<String> getThirdClickStatUrls() {
        return this.thirdClickStatUrls;
    }

    public String getRealLink() {
        return this.realLink;
    }

    /**
     * The key is derived from realLink alone through HashUtils.hashString. It therefore tracks
     * setRealLink: once realLink changes, the same model yields a different key.
     */
    public String getOnlyKey() {
        return HashUtils.hashString(realLink);
    }

    /**
     * The only setter among the link fields, and the one that changes getOnlyKey's result.
     */
    public void setRealLink(String realLink) {
        this.realLink = realLink;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public int getDownloadMonitorMoment() {
        return this.downloadMonitorMoment;
    }

    public String getDpRealLink() {
        return this.dpRealLink;
    }

    public int getLinkType() {
        return this.linkType;
    }

    public int getClickType() {
        return this.clickType;
    }

    public String getDownloadAppLogo() {
        return this.downloadAppLogo;
    }

    public String getDownloadAppName() {
        return this.downloadAppName;
    }

    public String getDownloadAppDesc() {
        return this.downloadAppDesc;
    }

    public int getDownloadProgressBarClickType() {
        return downloadProgressBarClickType;
    }

    public String getClientIp() {
        return this.clientIp;
    }

    public List<String> getShowTokens() {
        return showTokens;
    }

    public List<String> getClickTokens() {
        return clickTokens;
    }

    public boolean isShowTokenEnable() {
        return showTokenEnable;
    }

    public boolean isClickTokenEnable() {
        return clickTokenEnable;
    }

    public int getCloseStyle() {
        return this.closeStyle;
    }

    public int getColumnSequence() {
        return columnSequence;
    }

    public String getHomeRank() {
        return homeRank;
    }

    public int getDisplayAnimation() {
        return displayAnimation;
    }

    public int getAnimationType() {
        return animationType;
    }

    public int getOpenlinkType() {
        return openlinkType;
    }

    public int getIsInternal() {
        return isInternal;
    }

    /**
     * Returns the live JSONObject, so edits by the caller alter the text written on the next
     * parcel.
     */
    public JSONObject getShareData() {
        return shareData;
    }

    public boolean isShareFlag() {
        return shareFlag;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getName() {
        return name;
    }

    public List<String> getThirdDpArouseUrl() {
        return thirdDpArouseUrl;
    }

    public List<String> getThirdDpArouseFailUrl() {
        return thirdDpArouseFailUrl;
    }

    public int getDownloadPopupStyle() {
        return this.downloadPopupStyle;
    }

    public int getDownloadPopUpClickArea() {
        return downloadPopUpClickArea;
    }

    public String getProviderName() {
        return providerName;
    }

    public boolean isLandScape() {
        return landScape;
    }

    public AdSDKAdapterWebVideoModel getWebVideoModel() {
        return webVideoModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getAppDeveloper() {
        return appDeveloper;
    }

    public String getAppPrivacyPolicy() {
        return appPrivacyPolicy;
    }

    /**
     * Returns the stored list by reference, like the other list getters.
     */
    public List<AdSDKAppPermission> getAppPermissions() {
        return appPermissions;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getWxMiniProgramId()
    {
        return wxMiniProgramId;
    }

    public long getLandingPageResId() {
        return landingPageResId;
    }

    public long getStartAt() {
        return startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public boolean isPreviewAd() {
        return previewAd;
    }

    public boolean isTrueExposure() {
        return trueExposure;
    }

    public List<String> getShowUrls() {
        return showUrls;
    }

    public String getThirdStatUrl() {
        return thirdStatUrl;
    }

    public String getSlotShowReportExt() {
        return slotShowReportExt;
    }

    public String getUserShowReportExt() {
        return userShowReportExt;
    }

    public String getAdpr() {
        return adpr;
    }

    public String getRecSrc() {
        return recSrc;
    }

    public String getRecTrack() {
        return recTrack;
    }

    public String getBucketIds() {
        return bucketIds;
    }

    public String getAdBucketIds() {
        return adBucketIds;
    }

    public String getDspPositionId() {
        return dspPositionId;
    }

    public int getStrongType(){
        return strongType;
    }

    public String getLogo(){
        return logo;
    }

    public String getClickTitle() {
        return clickTitle;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isEnableShowProcessButton(){
        return enableShowProcessButton;}

    public boolean isClickReportFlag() {
        return clickReportFlag;
    }

    /**
     * Clears the video state. After this, writeToParcel writes a null parcelable, and the reading
     * side gets null from getWebVideoModel.
     */
    public void resetWebVideoModel() {
        this.webVideoModel = null;
    }

    public long getPromoteTrackId() {
        return promoteTrackId;
    }

    public int getClickJumpType() {
        return clickJumpType;
    }

    public int getDpRetrySecond() {
        return dpRetrySecond;
    }

    /**
     * clickJumpType, dpRetrySecond, promoteTrackId and showStyle stay writable after construction.
     * Changes take effect in the next writeToParcel.
     */
    public void setClickJumpType(int clickJumpType) {
        this.clickJumpType = clickJumpType;
    }

    public void setDpRetrySecond(int dpRetrySecond) {
        this.dpRetrySecond = dpRetrySecond;
    }

    public void setPromoteTrackId(long promoteTrackId) {
        this.promoteTrackId = promoteTrackId;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(this.clickUrls);
        dest.writeStringList(this.thirdShowStatUrls);
        dest.writeStringList(this.thirdClickStatUrls);
        dest.writeString(this.realLink);
        dest.writeString(this.linkUrl);
        dest.writeInt(this.downloadMonitorMoment);
        dest.writeString(this.dpRealLink);
        dest.writeInt(this.linkType);
        dest.writeInt(this.clickType);
        dest.writeString(this.downloadAppLogo);
        dest.writeString(this.downloadAppName);
        dest.writeString(this.downloadAppDesc);
        dest.writeInt(this.downloadProgressBarClickType);
        dest.writeString(this.clientIp);
        dest.writeStringList(this.showTokens);
        dest.writeStringList(this.clickTokens);
        dest.writeByte(this.showTokenEnable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.clickTokenEnable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.closeStyle);
        dest.writeInt(this.columnSequence);
        dest.writeString(this.homeRank);
        dest.writeInt(this.displayAnimation);
        dest.writeInt(this.animationType);
        dest.writeInt(this.openlinkType);
        dest.writeInt(this.isInternal);
        dest.writeByte(this.shareFlag ? (byte) 1 : (byte) 0);
        // JSONObject is not Parcelable, so it is sent as its JSON text. A null shareData is still
        // written as a null string, keeping the slot so every later field stays aligned.
        if(null != this.shareData) dest.writeString(this.shareData.toString());
        else dest.writeString(null);
        dest.writeString(this.appPackageName);
        dest.writeString(this.positionName);
        dest.writeString(this.name);
        dest.writeStringList(this.thirdDpArouseUrl);
        dest.writeStringList(this.thirdDpArouseFailUrl);
        dest.writeByte(this.enableDownloadPopUp ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downloadPopupStyle);
        dest.writeInt(this.downloadPopUpClickArea);
        dest.writeString(this.providerName);
        dest.writeByte(this.landScape ? (byte) 1 : (byte) 0);
        // writeParcelable stores the class name with the data, which is why the read side passes
        // AdSDKAdapterWebVideoModel's class loader.
        dest.writeParcelable(this.webVideoModel, flags);
        dest.writeString(this.appVersion);
        dest.writeString(this.appSize);
        dest.writeString(this.appDeveloper);
        dest.writeString(this.appPrivacyPolicy);
        // writeTypedList writes each element through its own writeToParcel, without class names,
        // so the reader must supply the matching CREATOR.
        dest.writeTypedList(this.appPermissions);
        dest.writeString(this.slotId);
        dest.writeString(this.wxMiniProgramId);
        dest.writeLong(this.landingPageResId);
        dest.writeLong(this.startAt);
        dest.writeLong(this.endAt);
        dest.writeByte(this.previewAd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.trueExposure ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.showUrls);
        dest.writeString(this.thirdStatUrl);
        dest.writeString(this.slotShowReportExt);
        dest.writeString(this.userShowReportExt);
        dest.writeString(this.adpr);
        dest.writeString(this.recSrc);
        dest.writeString(this.recTrack);
        dest.writeString(this.bucketIds);
        dest.writeString(this.adBucketIds);
        dest.writeString(this.dspPositionId);
        dest.writeInt(this.strongType);
        dest.writeString(this.logo);
        dest.writeString(this.clickTitle);
        dest.writeString(this.buttonText);
        dest.writeByte(this.enableShowProcessButton ? (byte) 1 : (byte) 0);
        dest.writeByte(this.clickReportFlag ? (byte) 1 : (byte) 0);
        dest.writeLong(this.promoteTrackId);
        dest.writeInt(this.clickJumpType);
        dest.writeInt(this.dpRetrySecond);
        dest.writeInt(this.showStyle);
        // A trailing constant written after every field. readFromParcel compares the int it finds
        // at this position against the same constant.
        dest.writeInt(102442);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Where writeStringList wrote a null list, createStringArrayList returns null, so a null
        // list on the writing side stays null here rather than becoming empty.
        this.clickUrls = in.createStringArrayList();
        this.thirdShowStatUrls = in.createStringArrayList();
        this.thirdClickStatUrls = in.createStringArrayList();
        this.realLink = in.readString();
        this.linkUrl = in.readString();
        this.downloadMonitorMoment = in.readInt();
        this.dpRealLink = in.readString();
        this.linkType = in.readInt();
        this.clickType = in.readInt();
        this.downloadAppLogo = in.readString();
        this.downloadAppName = in.readString();
        this.downloadAppDesc = in.readString();
        this.downloadProgressBarClickType = in.readInt();
        this.clientIp = in.readString();
        this.showTokens = in.createStringArrayList();
        this.clickTokens = in.createStringArrayList();
        // Any nonzero byte reads as true, matching the 1 or 0 written.
        this.showTokenEnable = in.readByte() != 0;
        this.clickTokenEnable = in.readByte() != 0;
        this.closeStyle = in.readInt();
        this.columnSequence = in.readInt();
        this.homeRank = in.readString();
        this.displayAnimation = in.readInt();
        this.animationType = in.readInt();
        this.openlinkType = in.readInt();
        this.isInternal = in.readInt();
        this.shareFlag = in.readByte() != 0;
        // A null or empty string leaves shareData null on a CREATOR-built instance. Text that is
        // not valid JSON is only logged and also leaves shareData unset, so reading goes on with
        // appPackageName instead of failing. For example, "{}" is not empty and parses to an empty
        // object.
        String shareDataStr = in.readString();
        if(!TextUtils.isEmpty(shareDataStr)) {
            try {
                this.shareData = new JSONObject(shareDataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.appPackageName = in.readString();
        this.positionName = in.readString();
        this.name = in.readString();
        this.thirdDpArouseUrl = in.createStringArrayList();
        this.thirdDpArouseFailUrl = in.createStringArrayList();
        this.enableDownloadPopUp = in.readByte() != 0;
        this.downloadPopupStyle = in.readInt();
        this.downloadPopUpClickArea = in.readInt();
        this.providerName = in.readString();
        this.landScape = in.readByte() != 0;
        // The class loader lets the Parcel find the concrete class whose name writeParcelable
        // stored.
        this.webVideoModel = in.readParcelable(AdSDKAdapterWebVideoModel.class.getClassLoader());
        this.appVersion = in.readString();
        this.appSize = in.readString();
        this.appDeveloper = in.readString();
        this.appPrivacyPolicy = in.readString();
        // Rebuilds each element with AdSDKAppPermission.CREATOR, mirroring writeTypedList.
        this.appPermissions = in.createTypedArrayList(AdSDKAppPermission.CREATOR);
        this.slotId = in.readString();
        this.wxMiniProgramId = in.readString();
        this.landingPageResId = in.readLong();
        this.startAt = in.readLong();
        this.endAt = in.readLong();
        this.previewAd = in.readByte() != 0;
        this.trueExposure = in.readByte() != 0;
        this.showUrls = in.createStringArrayList();
        this.thirdStatUrl = in.readString();
        this.slotShowReportExt = in.readString();
        this.userShowReportExt = in.readString();
        this.adpr = in.readString();
        this.recSrc = in.readString();
        this.recTrack = in.readString();
        this.bucketIds = in.readString();
        this.adBucketIds = in.readString();
        this.dspPositionId = in.readString();
        this.strongType = in.readInt();
        this.logo = in.readString();
        this.clickTitle=in.readString();
        this.buttonText = in.readString();
        this.enableShowProcessButton = in.readByte() != 0;

        this.clickReportFlag = in.readByte() != 0;
        this.promoteTrackId = in.readLong();
        this.clickJumpType = in.readInt();
        this.dpRetrySecond = in.readInt();
        this.showStyle = in.readInt();

        // One int beyond the last field. When this method's order matches writeToParcel, this int
        // is the check value written there.
        int check = in.readInt();

        // A different value means the stream was read out of step. For example, a field written
        // but not read shifts every later value by one slot. The exception stops a half-read
        // object from being returned.
        if (check != 102442) {
            throw new IllegalStateException("序列化出错了");
        }
    }

    /**
     * Builds through the no-arg constructor plus readFromParcel, so the base fields, own fields
     * and check int are all handled. The IllegalStateException from a failed check propagates out
     * of createFromParcel.
     */
    public static final Parcelable.Creator<AdSDKAdapterModel> CREATOR = new Parcelable.Creator<AdSDKAdapterModel>() {
        @Override
        public AdSDKAdapterModel createFromParcel(Parcel source) {
            AdSDKAdapterModel adSDKAdapterModel = new AdSDKAdapterModel();
            adSDKAdapterModel.readFromParcel(source);
            return adSDKAdapterModel;
        }

        @Override
        public AdSDKAdapterModel[] newArray(int size) {
            return new AdSDKAdapterModel[size];
        }
    };
}
