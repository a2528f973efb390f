/*
 * Carries one ad's settings and converts them between three forms: a JSON object, an Android
 * Parcel, and the read accessors that IAdModel requires. fromJSON accepts several alternative key
 * names for some fields, while toJSON writes only the first name of each chain, so JSON produced
 * here is read back through the first branch. The parcel form is positional: writeToParcel emits
 * values in a fixed order, and the CREATOR rebuilds an instance through readFromParcel, which must
 * read the same values in the same order and types and then checks a closing marker. Some state
 * travels through only one form, and some through neither, so what survives a copy depends on
 * which path made it.
 */
package com.ximalaya.ting.android.adsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.external.feedad.IAdModel;
import com.ximalaya.ting.android.adsdk.external.feedad.IAlbumAdInfo;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.data.AlbumAdInfo;
import com.ximalaya.ting.android.adsdk.data.CarouselAd;
import com.ximalaya.ting.android.adsdk.data.DisplayMargin;
import com.ximalaya.ting.android.adsdk.data.PermissionInfo;
import com.ximalaya.ting.android.adsdk.data.PlayStatus;
import com.ximalaya.ting.android.adsdk.data.PromotionInfo;
import com.ximalaya.ting.android.adsdk.data.ShareData;
import com.ximalaya.ting.android.adsdk.data.ValidityRule;
import com.ximalaya.ting.android.adsdk.data.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The public fields can be read and written directly, while the package-private ones are reachable
 * from outside only through the IAdModel getters below or from classes in the same package.
 * JsonSerializable supplies the fromJSON/toJSON pair and Parcelable the parcel pair. Both pairs
 * assume the same set of fields but not exactly the same one, as the notes on individual fields
 * record.
 */
public class FeedAd implements Parcelable, JsonSerializable, IAdModel {

    // 序列化结束标记，读取时用于校验读写顺序是否一致
    private static final int SER_MAGIC = 100123;

    /**
     * Parcel entry point: the platform calls createFromParcel with a parcel positioned at the
     * start of a FeedAd that writeToParcel wrote, and newArray when it needs a typed array for a
     * list of them.
     */
    public static final Creator<FeedAd> CREATOR = new Creator<FeedAd>() {

        @Override
        public FeedAd createFromParcel(Parcel source) {
            // A new instance is built first so that every field the parcel does not carry
            // (rawJson, loaded, needToRecordShowOb, productManagerStyle,
            // productManagerStyleEnabled, recordedVirtualSet) starts at its declared initialiser
            // rather than at a value from another object.
            FeedAd feedAd = new FeedAd();
            // readFromParcel consumes exactly the values writeToParcel produced and leaves the
            // parcel positioned after the end marker, so a caller reading further items from the
            // same parcel starts at the right place.
            feedAd.readFromParcel(source);
            return feedAd;
        }

        @Override
        public FeedAd[] newArray(int size) {
            // Only allocates the array; its slots stay null until the platform fills them through
            // createFromParcel.
            return new FeedAd[size];
        }
    };

    /**
     * Read with optLong, so a missing "responseId" key leaves 0. It is also the first value in the
     * parcel layout.
     */
    public long responseId;
    public String clientIp;
    public String userShowReportExt;
    /**
     * getShowTimeText treats -1 here as "no value" and returns an empty string; any other number,
     * including 0, is rendered in decimal.
     */
    public int positionId;//广告位id
    public String slotId;
    public String slotShowReportExt;
    public String positionName;
    /**
     * Package-private, with no public getter; it still goes through both JSON (key "planId") and
     * the parcel.
     */
    int planId;//广告计划id
    /**
     * fromJSON prefers the key "adid" over "adId", and toJSON always writes "adid", so a value
     * written here is read back through the first branch.
     */
    public int adId;//广告创意Id
    public String name;//广告名字
    public String description;//广告描述
    public int loadingShowTime;
    int clickType;
    public String link;//点击后的链接
    public String cover;
    public String logo;
    String soundUrl;
    public String thirdStatUrl;
    public int volume;//音量大小
    int interactiveType;
    int soundType;
    /**
     * Starts at true, and fromJSON uses true as the fallback for "isAutoNotifyInstall", so a
     * missing key gives the same value as a freshly built object.
     */
    boolean autoNotifyInstall = true;
    public boolean shareFlag;

    public ShareData shareData;
    /**
     * Returned by getAlbumAdInfo typed as IAlbumAdInfo; it is filled only when the JSON has a
     * "businessExtraInfo" object.
     */
    AlbumAdInfo businessExtraInfo;

    public boolean duringPlay;

    /**
     * Read from "adtype" if that key exists, else from "adType"; toString prints it as the first
     * number inside the parentheses.
     */
    public int adType;

    boolean clickable;//是否可以点击
    public String realLink;
    public int linkType;
    /**
     * In the parcel the token and URL lists use writeStringList/createStringArrayList, which carry
     * a null list as null, so null and empty stay distinct across a parcel copy.
     */
    public List<String> showTokens;
    public List<String> clickTokens;
    public String recSrc;
    public String recTrack;
    boolean xmul;
    public String adMark;
    public boolean landScape;
    /**
     * An int although its JSON key is "isInternal"; it is read with optInt and written back as a
     * number, not as a boolean.
     */
    public int internal;
    List<String> morePics;
    public int openlinkType;
    String scheme;
    public long startAt;
    public long endAt;
    String apkUrl;
    public List<String> clickUrls;
    public List<String> showUrls;
    public List<String> loadedUrls;
    public List<String> thirdShowStatUrls;
    public List<String> thirdClickStatUrls;
    public String videoCover;
    public String bgCover;
    boolean closeable;

    String colorValue;
    /**
     * Parcelled as a count followed by key/value pairs. Because the reader treats a count of 0 as
     * "leave unset", an empty map comes back as null from a parcel copy.
     */
    Map<String, String> appendedCovers;
    public int showStyle;
    String subCover;
    String subName;
    public String dynamicImage;
    boolean wordOfMouth;
    public String adpr;
    public String bucketIds;
    public String adBucketIds;
    public int cmpType;
    String clickTitle;
    PlayStatus anchorTimeRange;
    ValidityRule couponInfo;
    public String dpRealLink;
    public boolean trueExposure;
    public String floatingLayerGuideCopy;
    public String buttonText;
    public List<CarouselAd> bootUps;
    String brandName;
    public String zipUrl;
    public boolean previewAd;
    public boolean clickReportFlag;
    public String guidanceText;
    public int skipAdTipAppearTime;
    public String fixedFrameDiagramLink;
    String copywriting;//文案
    String vipPaymentLink;
    public boolean cache;
    int adShowTime;
    int playMode;
    String frameCover;
    public String giantVideoCover;
    public String giantCover;
    public int giantVolume;
    public String dspPositionId;
    String popupId;
    boolean playFollowHeaderHint;
    boolean effectiveExposure;
    int chargeTime;
    /**
     * Starts at 1, matching the fromJSON fallback; useSecondActionButtonStyle switches it to 2,
     * and getActionButtonStyle exposes it through IAdModel.
     */
    public int actionButtonStyle = 1;
    public int closeStyle;
    public int columnSequence;
    String sponsorCover;
    String sponsorColor;
    public String bannerCover;
    String touchCover;
    /**
     * Starts at 500, the same fallback fromJSON uses for "showDelayMs", so a missing key and a new
     * object agree.
     */
    int showDelayMs = 500;
    public String commonReportMap;
    public String providerName;
    public int inScreenSource;
    public String materialProvideSource;
    boolean soundEnabled;
    boolean gestureEnabled;
    String gestureCode;
    String gestureColor;
    String gestureCopywriting;
    long gestureStartMs;
    String gestureInstructions;
    public String wxMiniProgramId;
    public boolean showTokenEnable;
    public boolean clickTokenEnable;
    boolean strongReminder;
    /**
     * Starts at -1, matching fromJSON's fallback for "freeTime", so a missing key still gives -1
     * rather than 0.
     */
    int freeTime = -1;
    /**
     * Starts at 1, matching the fromJSON fallback for "displayAnimation".
     */
    public int displayAnimation = 1;
    public int animationType;
    String buttonIconUrl;
    int iconAnimation;
    public List<String> tags;
    List<PromotionInfo> carouselTipsList;
    String hightingPicUrl;
    String hightingCover;
    int externalType;
    public boolean needRender;
    public int renderWidth;
    public int renderHeight;
    String soundTipsUrl;
    int exemptionUserType;
    public int strongType;
    int increaseFreeTime;//延长免费时间

    /**
     * forwardEnabled and forwardType below are not read by fromJSON or written by toJSON; they
     * move only through the parcel and their setters. forwardVideoTime goes through both forms.
     */
    int forwardVideoTime;
    boolean forwardEnabled;
    int forwardType;
    public String downloadAppLogo;
    public String downloadAppName;
    public boolean needDownloadProgressBar;
    public int needShowJumpText;
    public int clickableAreaType;
    public String adJumpText;
    public String dazzleType;/**动效类型*/
    /**
     * A double, read with a 0.0 fallback. toJSON leaves it out when it is NaN or infinite, while
     * the parcel carries those values unchanged.
     */
    double dazzleStartTime;/**动效出现时间*/
    public String dazzleCover1;/**动效资源*/
    public String dazzleCover2;/**动效资源*/
    public String dazzleCover3;/**动效资源*/
    public String buttonCover;/**按钮图标*/
    public boolean isBox;/**是否为宝箱按钮*/
    public String boxCover;
    public int chainTouchId;
    String smallImageUrl;
    public boolean showProcessButton;
    public boolean continuePlay;
    public int downloadPopupStyle;
    public String downloadAppDesc;

    public String videoFirstFrame;
    int adDownloaderType;
    public DisplayMargin skipSize;
    public DisplayMargin aroundSkipSize;
    public DisplayMargin aroundTouchSize;
    public int aroundSkipTouchType;
    public String touchText;
    public long landingPageResId;
    public String homeRank;
    public int curAdIndex;

    /**
     * Filled only when the JSON has a "webVideoModel" object; otherwise it keeps its previous
     * value, which is null on a new instance.
     */
    public VideoInfo webVideoModel;

    public boolean recordedVirtual;
    public boolean pausedRequestAd;

    /**
     * Travels only through the parcel and setStreamId; neither fromJSON nor toJSON touches it.
     */
    long streamId;
    /**
     * skipTipStyle starts at 1 and jumpModeType at -1, each matching its fromJSON fallback, so
     * absent keys reproduce these defaults.
     */
    public int skipTipStyle = 1;
    public int jumpModeType = -1;
    public String jumpLightColor;
    public int downloadMonitorMoment;
    public int downloadProgressBarClickType;
    public int interactAdType;
    public int interactAdNeedPopup;
    public String interactAdPopupDpText;
    public String interactAdPopupText;
    /**
     * Starts at true, matching the fromJSON fallback for "enableDownloadPopUp"; in the parcel it
     * is stored as an int 1 or 0.
     */
    public boolean enableDownloadPopUp = true;
    public int downloadPopUpClickArea;
    public String appPackageName;
    public String adUserType;
    /**
     * Starts at true, matching the fromJSON fallback; disableCanRecordToShow is the only helper
     * that turns it off.
     */
    public boolean canRecordToShow = true;
    /** Whether the showOb report is sent with the show (XmLoadAdParams.needToRecordShowOb). */
    public boolean needToRecordShowOb = true;
    /** Product-manager style of the show report; an AdItem turns it on unless this is disabled. */
    public boolean productManagerStyle;
    /**
     * Neither this flag nor needToRecordShowOb, productManagerStyle, rawJson or loaded goes
     * through fromJSON, toJSON or the parcel, so a copy made by either path holds their declared
     * initialisers.
     */
    public boolean productManagerStyleEnabled = true;
    /** The ad's JSON as the server sent it, kept for splash ads. */
    public String rawJson;
    /** Set when a feed request brought the ad in. */
    public boolean loaded;
    /**
     * Carried by the parcel but not by JSON, so an ad rebuilt from toJSON output starts with false
     * here even after markRecordedToShow.
     */
    public boolean recordedToShow = false;
    public int clickJumpType;
    /**
     * Starts at 2, matching the fromJSON fallback; resetSkipTipPositionType restores the same
     * value.
     */
    public int skipTipPositionType = 2;
    public String shakeMaskColor;

    public String appVersion;
    public String appSize;
    public String appDeveloper;
    public String appPrivacyPolicy;
    public List<PermissionInfo> appPermissions;

    /**
     * Carried only by the parcel and setExtraInfo; JSON neither reads nor writes it.
     */
    public String extraInfo;
    public List<String> thirdDpArouseUrl;
    public List<String> thirdDpArouseFailUrl;

    public int nonFullScreenStyleAdaptType = 0;
    public boolean shouldXmClick;
    boolean shouldRealLink;
    /**
     * Travels through neither JSON nor the parcel, unlike recordedVirtual, so after any copy it is
     * false even if markRecordedVirtualSet was called on the source.
     */
    public boolean recordedVirtualSet = false;

    public int dpRetrySecond;

    public boolean slotRealBid;
    public String slotAdm;

    /**
     * Starts at true and moves only through the parcel (as an int 1 or 0) and setValid; fromJSON
     * leaves it as it was.
     */
    public boolean valid = true;

    /**
     * 0 declares that the parcel written below holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds its text from positionId, not from a time value. For example positionId 25 gives
     * "25", and -1 gives an empty string, so callers can show nothing for an unset position.
     */
    public final String getShowTimeText() {
        if (positionId == -1) {
            return "";
        }
        return "" + positionId;
    }

    /**
     * Returns 1 unless the JSON set another value or useSecondActionButtonStyle changed it to 2.
     */
    @Override
    public int getActionButtonStyle() {
        return actionButtonStyle;
    }

    @Override
    public int getAdid() {
        return adId;
    }

    /**
     * Returns the package-private AlbumAdInfo through its IAlbumAdInfo interface; it is null when
     * the JSON had no "businessExtraInfo" object and no setter supplied one.
     */
    @Override
    public IAlbumAdInfo getAlbumAdInfo() {
        return businessExtraInfo;
    }

    @Override
    public String getButtonIconUrl() {
        return buttonIconUrl;
    }

    /**
     * The value came from "clickTitle" when that key existed, otherwise from "actionButtonText".
     */
    @Override
    public String getClickTitle() {
        return clickTitle;
    }

    @Override
    public int getClickType() {
        return clickType;
    }

    @Override
    public int getIconAnimation() {
        return iconAnimation;
    }

    /**
     * Prints adId, adType and dspPositionId, e.g. adId 1234, adType 10 and dspPositionId "abc"
     * give "[1234(10,abc)]". A null dspPositionId prints as the word null, because string
     * concatenation formats null that way.
     */
    @Override
    public String toString() {
        return "[" + adId + "(" + adType + "," + dspPositionId + ")]";
    }

    @Override
    @CallSuper
    public void fromJSON(JSONObject object) throws Exception {
        // Fields are assigned in order. If a nested fromJSON below throws, the exception leaves
        // this method with every earlier field already overwritten and every later field still
        // holding its old value.
        responseId = object.optLong("responseId");
        clientIp = AdCommonUtils.optJsonString(object, "clientIp");
        userShowReportExt = AdCommonUtils.optJsonString(object, "userShowReportExt");
        positionId = object.optInt("positionId");
        slotId = AdCommonUtils.optJsonString(object, "slotId");
        slotShowReportExt = AdCommonUtils.optJsonString(object, "slotShowReportExt");
        planId = object.optInt("planId");
        // has() tests only whether the key exists, so {"adid":0,"adId":5} gives adId 0, not 5.
        // Absent keys give optInt's fallback of 0.
        if (object.has("adid")) {
            adId = object.optInt("adid");
        } else {
            adId = object.optInt("adId");
        }
        // "name" wins whenever it is present, even with an empty value; "content" is used only
        // when "name" is missing.
        if (object.has("name")) {
            name = AdCommonUtils.optJsonString(object, "name");
        } else {
            name = AdCommonUtils.optJsonString(object, "content");
        }
        description = AdCommonUtils.optJsonString(object, "description");
        loadingShowTime = object.optInt("loadingShowTime");
        clickType = object.optInt("clickType");
        // Same rule as for name: "linkUrl" is consulted only when the "link" key is absent.
        if (object.has("link")) {
            link = AdCommonUtils.optJsonString(object, "link");
        } else {
            link = AdCommonUtils.optJsonString(object, "linkUrl");
        }
        // Tried in a fixed order, so {"image":"a","imageUrl":"b"} gives "a". Unlike dynamicImage,
        // this chain has no final else, so when none of the four keys exists cover keeps its
        // previous value.
        if (object.has("cover")) {
            cover = AdCommonUtils.optJsonString(object, "cover");
        } else if (object.has("image")) {
            cover = AdCommonUtils.optJsonString(object, "image");
        } else if (object.has("imageUrl")) {
            cover = AdCommonUtils.optJsonString(object, "imageUrl");
        } else if (object.has("pictureUrl")) {
            cover = AdCommonUtils.optJsonString(object, "pictureUrl");
        }
        // Same pattern as cover: the first present key among logo, loginUrl, providerAvatar and
        // iconUrl wins, and with none present logo is not reassigned.
        if (object.has("logo")) {
            logo = AdCommonUtils.optJsonString(object, "logo");
        } else if (object.has("loginUrl")) {
            logo = AdCommonUtils.optJsonString(object, "loginUrl");
        } else if (object.has("providerAvatar")) {
            logo = AdCommonUtils.optJsonString(object, "providerAvatar");
        } else if (object.has("iconUrl")) {
            logo = AdCommonUtils.optJsonString(object, "iconUrl");
        }
        soundUrl = AdCommonUtils.optJsonString(object, "soundUrl");
        thirdStatUrl = AdCommonUtils.optJsonString(object, "thirdStatUrl");
        volume = object.optInt("volume");
        interactiveType = object.optInt("interactiveType");
        soundType = object.optInt("soundType");
        // Passes true as the fallback, so a missing key matches the field's initialiser instead of
        // turning it off.
        autoNotifyInstall = object.optBoolean("isAutoNotifyInstall", true);
        // "isShareFlag" is preferred; toJSON writes that same key, so a round trip takes this
        // branch.
        if (object.has("isShareFlag")) {
            shareFlag = object.optBoolean("isShareFlag");
        } else {
            shareFlag = object.optBoolean("shareFlag");
        }
        // Nested objects are replaced only when the key holds a JSON object. When it is absent,
        // shareData keeps its earlier value instead of being cleared, which matters when fromJSON
        // runs on an instance that is already filled.
        JSONObject shareDataJson = object.optJSONObject("shareData");
        if (shareDataJson != null) {
            ShareData data = new ShareData();
            data.fromJSON(shareDataJson);
            shareData = data;
        }
        JSONObject extraInfoJson = object.optJSONObject("businessExtraInfo");
        if (extraInfoJson != null) {
            AlbumAdInfo albumAdInfo = new AlbumAdInfo();
            albumAdInfo.fromJSON(extraInfoJson);
            businessExtraInfo = albumAdInfo;
        }
        duringPlay = object.optBoolean("duringPlay");
        // "adtype" in lower case takes precedence; toJSON writes that spelling, so output from
        // this class reads back through the first branch.
        if (object.has("adtype")) {
            adType = object.optInt("adtype");
        } else {
            adType = object.optInt("adType");
        }
        clickable = object.optBoolean("clickable");
        realLink = AdCommonUtils.optJsonString(object, "realLink");
        linkType = object.optInt("linkType");
        showTokens = AdCommonUtils.jsonToStringList(object.optJSONArray("showTokens"));
        clickTokens = AdCommonUtils.jsonToStringList(object.optJSONArray("clickTokens"));
        recSrc = AdCommonUtils.optJsonString(object, "recSrc");
        recTrack = AdCommonUtils.optJsonString(object, "recTrack");
        xmul = object.optBoolean("xmul");
        adMark = AdCommonUtils.optJsonString(object, "adMark");
        // The JSON uses "is"-prefixed keys for several fields (isLandScape, isInternal,
        // isWordOfMouth, isCache and others), and toJSON writes the same prefixed keys back.
        landScape = object.optBoolean("isLandScape");
        internal = object.optInt("isInternal");
        morePics = AdCommonUtils.jsonToStringList(object.optJSONArray("morePics"));
        openlinkType = object.optInt("openlinkType");
        scheme = AdCommonUtils.optJsonString(object, "scheme");
        startAt = object.optLong("startAt");
        endAt = object.optLong("endAt");
        apkUrl = AdCommonUtils.optJsonString(object, "apkUrl");
        clickUrls = AdCommonUtils.jsonToStringList(object.optJSONArray("clickUrls"));
        showUrls = AdCommonUtils.jsonToStringList(object.optJSONArray("showUrls"));
        // The key begins with a capital L, and toJSON writes the same spelling, so the two methods
        // agree even though the spelling differs from the other URL lists.
        loadedUrls = AdCommonUtils.jsonToStringList(object.optJSONArray("LoadedUrls"));
        thirdShowStatUrls = AdCommonUtils.jsonToStringList(object.optJSONArray("thirdShowStatUrls"));
        thirdClickStatUrls = AdCommonUtils.jsonToStringList(object.optJSONArray("thirdClickStatUrls"));
        // Falls back to "videoUrl" only when "videoCover" is absent; toJSON always writes
        // "videoCover".
        if (object.has("videoCover")) {
            videoCover = AdCommonUtils.optJsonString(object, "videoCover");
        } else {
            videoCover = AdCommonUtils.optJsonString(object, "videoUrl");
        }
        bgCover = AdCommonUtils.optJsonString(object, "bgCover");
        closeable = object.optBoolean("closeable");
        colorValue = AdCommonUtils.optJsonString(object, "colorValue");
        appendedCovers = AdCommonUtils.jsonToMap(object.optJSONObject("appendedCovers"));
        // The key is all lower case ("showstyle"), and toJSON uses the same spelling.
        showStyle = object.optInt("showstyle");
        subCover = AdCommonUtils.optJsonString(object, "subCover");
        subName = AdCommonUtils.optJsonString(object, "subName");
        // Three keys are tried in order. The final else always assigns, so when none of them
        // exists dynamicImage is still overwritten with whatever optJsonString returns for a
        // missing key, unlike cover and logo.
        if (object.has("dynamicImage")) {
            dynamicImage = AdCommonUtils.optJsonString(object, "dynamicImage");
        } else if (object.has("dynamicCover")) {
            dynamicImage = AdCommonUtils.optJsonString(object, "dynamicCover");
        } else {
            dynamicImage = AdCommonUtils.optJsonString(object, "hightingDynamicPicUrl");
        }
        wordOfMouth = object.optBoolean("isWordOfMouth");
        adpr = AdCommonUtils.optJsonString(object, "adpr");
        bucketIds = AdCommonUtils.optJsonString(object, "bucketIds");
        adBucketIds = AdCommonUtils.optJsonString(object, "adBucketIds");
        cmpType = object.optInt("cmpType");
        // "actionButtonText" is read only when "clickTitle" is absent; toJSON writes "clickTitle".
        if (object.has("clickTitle")) {
            clickTitle = AdCommonUtils.optJsonString(object, "clickTitle");
        } else {
            clickTitle = AdCommonUtils.optJsonString(object, "actionButtonText");
        }
        // Same replace-only-when-present rule as shareData; anchorTimeRange and couponInfo keep
        // old values when their keys are missing.
        JSONObject anchorTimeRangeJson = object.optJSONObject("anchorTimeRange");
        if (anchorTimeRangeJson != null) {
            PlayStatus playStatus = new PlayStatus();
            playStatus.fromJSON(anchorTimeRangeJson);
            anchorTimeRange = playStatus;
        }
        JSONObject couponInfoJson = object.optJSONObject("couponInfo");
        if (couponInfoJson != null) {
            ValidityRule validityRule = new ValidityRule();
            validityRule.fromJSON(couponInfoJson);
            couponInfo = validityRule;
        }
        dpRealLink = AdCommonUtils.optJsonString(object, "dpRealLink");
        trueExposure = object.optBoolean("isTrueExposure");
        floatingLayerGuideCopy = AdCommonUtils.optJsonString(object, "floatingLayerGuideCopy");
        buttonText = AdCommonUtils.optJsonString(object, "buttonText");
        // Each element of the "bootUps" array is turned into a CarouselAd by
        // AdCommonUtils.jsonToObjects; carouselTipsList and appPermissions below use the same
        // helper with their own element classes.
        bootUps = AdCommonUtils.jsonToObjects(object.optJSONArray("bootUps"), CarouselAd.class);
        brandName = AdCommonUtils.optJsonString(object, "brandName");
        zipUrl = AdCommonUtils.optJsonString(object, "zipUrl");
        previewAd = object.optBoolean("isPreviewAd");
        clickReportFlag = object.optBoolean("clickReportFlag");
        guidanceText = AdCommonUtils.optJsonString(object, "guidanceText");
        skipAdTipAppearTime = object.optInt("skipAdTipAppearTime");
        fixedFrameDiagramLink = AdCommonUtils.optJsonString(object, "fixedFrameDiagramLink");
        copywriting = AdCommonUtils.optJsonString(object, "copywriting");
        vipPaymentLink = AdCommonUtils.optJsonString(object, "vipPaymentLink");
        cache = object.optBoolean("isCache");
        adShowTime = object.optInt("adShowTime");
        playMode = object.optInt("playMode");
        frameCover = AdCommonUtils.optJsonString(object, "frameCover");
        giantVideoCover = AdCommonUtils.optJsonString(object, "giantVideoCover");
        giantCover = AdCommonUtils.optJsonString(object, "giantCover");
        giantVolume = object.optInt("giantVolume");
        dspPositionId = AdCommonUtils.optJsonString(object, "dspPositionId");
        playFollowHeaderHint = object.optBoolean("isPlayFollowHeaderHint");
        effectiveExposure = object.optBoolean("isEffectiveExposure");
        chargeTime = object.optInt("chargeTime");
        // Fallback 1 matches the field initialiser, so {"actionButtonStyle":0} gives 0 while a
        // missing key gives 1.
        actionButtonStyle = object.optInt("actionButtonStyle", 1);
        closeStyle = object.optInt("closeStyle");
        columnSequence = object.optInt("columnSequence");
        sponsorCover = AdCommonUtils.optJsonString(object, "sponsorCover");
        sponsorColor = AdCommonUtils.optJsonString(object, "sponsorColor");
        bannerCover = AdCommonUtils.optJsonString(object, "bannerCover");
        touchCover = AdCommonUtils.optJsonString(object, "touchCover");
        // Fallback 500 keeps the declared default when the key is missing.
        showDelayMs = object.optInt("showDelayMs", 500);
        commonReportMap = AdCommonUtils.optJsonString(object, "commonReportMap");
        providerName = AdCommonUtils.optJsonString(object, "providerName");
        inScreenSource = object.optInt("inScreenSource");
        materialProvideSource = AdCommonUtils.optJsonString(object, "materialProvideSource");
        soundEnabled = object.optBoolean("soundEnabled");
        gestureEnabled = object.optBoolean("gestureEnabled");
        gestureCode = AdCommonUtils.optJsonString(object, "gestureCode");
        gestureColor = AdCommonUtils.optJsonString(object, "gestureColor");
        gestureCopywriting = AdCommonUtils.optJsonString(object, "gestureCopywriting");
        gestureStartMs = object.optLong("gestureStartMs");
        gestureInstructions = AdCommonUtils.optJsonString(object, "gestureInstructions");
        wxMiniProgramId = AdCommonUtils.optJsonString(object, "wxMiniProgramId");
        showTokenEnable = object.optBoolean("showTokenEnable");
        clickTokenEnable = object.optBoolean("clickTokenEnable");
        strongReminder = object.optBoolean("isStrongReminder");
        // These fallbacks (-1 for freeTime, 1 for displayAnimation) repeat the field initialisers
        // so that a missing key does not reset them to 0.
        freeTime = object.optInt("freeTime", -1);
        displayAnimation = object.optInt("displayAnimation", 1);
        animationType = object.optInt("animationType");
        buttonIconUrl = AdCommonUtils.optJsonString(object, "buttonIconUrl");
        iconAnimation = object.optInt("iconAnimation");
        tags = AdCommonUtils.jsonToStringList(object.optJSONArray("tags"));
        carouselTipsList = AdCommonUtils.jsonToObjects(object.optJSONArray("carouselTipsList"), PromotionInfo.class);
        hightingPicUrl = AdCommonUtils.optJsonString(object, "hightingPicUrl");
        hightingCover = AdCommonUtils.optJsonString(object, "hightingCover");
        externalType = object.optInt("externalType");
        needRender = object.optBoolean("needRender");
        renderWidth = object.optInt("renderWidth");
        renderHeight = object.optInt("renderHeight");
        soundTipsUrl = AdCommonUtils.optJsonString(object, "soundTipsUrl");
        exemptionUserType = object.optInt("exemptionUserType");
        strongType = object.optInt("strongType");
        increaseFreeTime = object.optInt("increaseFreeTime");
        forwardVideoTime = object.optInt("forwardVideoTime");
        downloadAppLogo = AdCommonUtils.optJsonString(object, "downloadAppLogo");
        downloadAppName = AdCommonUtils.optJsonString(object, "downloadAppName");
        needDownloadProgressBar = object.optBoolean("needDownloadProgressBar");
        needShowJumpText = object.optInt("needShowJumpText");
        clickableAreaType = object.optInt("clickableAreaType");
        adJumpText = AdCommonUtils.optJsonString(object, "adJumpText");
        dazzleType = AdCommonUtils.optJsonString(object, "dazzleType");
        // The explicit 0.0 fallback means a missing key yields 0.0 rather than optDouble's NaN
        // default, so toJSON will then include the key.
        dazzleStartTime = object.optDouble("dazzleStartTime", 0.0);
        dazzleCover1 = AdCommonUtils.optJsonString(object, "dazzleCover1");
        dazzleCover2 = AdCommonUtils.optJsonString(object, "dazzleCover2");
        dazzleCover3 = AdCommonUtils.optJsonString(object, "dazzleCover3");
        buttonCover = AdCommonUtils.optJsonString(object, "buttonCover");
        isBox = object.optBoolean("isBox");
        boxCover = AdCommonUtils.optJsonString(object, "boxCover");
        chainTouchId = object.optInt("chainTouchId");
        smallImageUrl = AdCommonUtils.optJsonString(object, "smallImageUrl");
        // The JSON keys carry an "enable" prefix ("enableShowProcessButton",
        // "enableContinuePlay"); toJSON writes the same keys.
        showProcessButton = object.optBoolean("enableShowProcessButton");
        continuePlay = object.optBoolean("enableContinuePlay");
        downloadPopupStyle = object.optInt("downloadPopupStyle");
        downloadAppDesc = AdCommonUtils.optJsonString(object, "downloadAppDesc");
        videoFirstFrame = AdCommonUtils.optJsonString(object, "videoFirstFrame");
        adDownloaderType = object.optInt("adDownloaderType");
        // A separate DisplayMargin is created for each of the three keys, so skipSize,
        // aroundSkipSize and aroundTouchSize never share one instance after parsing.
        JSONObject skipSizeJson = object.optJSONObject("skipSize");
        if (skipSizeJson != null) {
            DisplayMargin margin = new DisplayMargin();
            margin.fromJSON(skipSizeJson);
            skipSize = margin;
        }
        JSONObject aroundSkipSizeJson = object.optJSONObject("aroundSkipSize");
        if (aroundSkipSizeJson != null) {
            DisplayMargin margin = new DisplayMargin();
            margin.fromJSON(aroundSkipSizeJson);
            aroundSkipSize = margin;
        }
        JSONObject aroundTouchSizeJson = object.optJSONObject("aroundTouchSize");
        if (aroundTouchSizeJson != null) {
            DisplayMargin margin = new DisplayMargin();
            margin.fromJSON(aroundTouchSizeJson);
            aroundTouchSize = margin;
        }
        aroundSkipTouchType = object.optInt("aroundSkipTouchType");
        touchText = AdCommonUtils.optJsonString(object, "touchText");
        landingPageResId = object.optLong("landingPageResId");
        popupId = AdCommonUtils.optJsonString(object, "popupId");
        homeRank = AdCommonUtils.optJsonString(object, "homeRank");
        curAdIndex = object.optInt("curAdIndex");
        JSONObject webVideoModelJson = object.optJSONObject("webVideoModel");
        if (webVideoModelJson != null) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.fromJSON(webVideoModelJson);
            webVideoModel = videoInfo;
        }
        // recordedVirtual is read from JSON as well as the parcel; its companion
        // recordedVirtualSet is not read here.
        recordedVirtual = object.optBoolean("recordedVirtual");
        pausedRequestAd = object.optBoolean("isPausedRequestAd");
        positionName = AdCommonUtils.optJsonString(object, "positionName");
        // Fallbacks 1 and -1 match the initialisers of skipTipStyle and jumpModeType.
        skipTipStyle = object.optInt("skipTipStyle", 1);
        jumpModeType = object.optInt("jumpModeType", -1);
        jumpLightColor = AdCommonUtils.optJsonString(object, "jumpLightColor");
        downloadMonitorMoment = object.optInt("downloadMonitorMoment");
        downloadProgressBarClickType = object.optInt("downloadProgressBarClickType");
        interactAdType = object.optInt("interactAdType");
        interactAdNeedPopup = object.optInt("interactAdNeedPopup");
        interactAdPopupDpText = AdCommonUtils.optJsonString(object, "interactAdPopupDpText");
        interactAdPopupText = AdCommonUtils.optJsonString(object, "interactAdPopupText");
        // Both booleans use true as their fallback, matching their initialisers.
        enableDownloadPopUp = object.optBoolean("enableDownloadPopUp", true);
        downloadPopUpClickArea = object.optInt("downloadPopUpClickArea");
        appPackageName = AdCommonUtils.optJsonString(object, "appPackageName");
        adUserType = AdCommonUtils.optJsonString(object, "adUserType");
        canRecordToShow = object.optBoolean("canRecordToShow", true);
        clickJumpType = object.optInt("clickJumpType");
        // Fallback 2 matches the initialiser and the value resetSkipTipPositionType restores.
        skipTipPositionType = object.optInt("skipTipPositionType", 2);
        // From here a few strings (shakeMaskColor, the four app* fields, slotAdm) use
        // JSONObject.optString directly rather than AdCommonUtils.optJsonString, so a missing key
        // gives the empty string that optString returns by default.
        shakeMaskColor = object.optString("shakeMaskColor");
        appVersion = object.optString("appVersion");
        appSize = object.optString("appSize");
        appDeveloper = object.optString("appDeveloper");
        appPrivacyPolicy = object.optString("appPrivacyPolicy");
        appPermissions = AdCommonUtils.jsonToObjects(object.optJSONArray("appPermissions"), PermissionInfo.class);
        dpRetrySecond = object.optInt("dpRetrySecond");
        slotRealBid = object.optBoolean("slotRealBid");
        slotAdm = object.optString("slotAdm");
        nonFullScreenStyleAdaptType = object.optInt("nonFullScreenStyleAdaptType");
        // Both deep-link report lists are rebuilt on each call; whatever the helper returns for a
        // missing array replaces the old list.
        thirdDpArouseUrl = AdCommonUtils.jsonToStringList(object.optJSONArray("thirdDpArouseUrl"));
        thirdDpArouseFailUrl = AdCommonUtils.jsonToStringList(object.optJSONArray("thirdDpArouseFailUrl"));
        shouldXmClick = object.optBoolean("shouldXmClick");
        // Last value read. forwardEnabled, forwardType, streamId, extraInfo, recordedToShow and
        // valid are not read anywhere in this method and keep their current values.
        shouldRealLink = object.optBoolean("shouldRealLink");
    }

    @Override
    @CallSuper
    public JSONObject toJSON() throws Exception {
        // A new JSONObject is built on each call, so callers may change the result without
        // affecting this ad.
        JSONObject object = new JSONObject();
        // JSONObject.put with a null value removes the key instead of storing JSON null, so every
        // null String field below is simply missing from the output.
        object.put("responseId", responseId);
        object.put("clientIp", clientIp);
        object.put("userShowReportExt", userShowReportExt);
        object.put("positionId", positionId);
        object.put("slotId", slotId);
        object.put("slotShowReportExt", slotShowReportExt);
        object.put("planId", planId);
        // Writes the first key of each fromJSON fallback chain (adid, name, link, cover, logo), so
        // reading this output back takes the first branch each time. A null cover is omitted, and
        // fromJSON then finds none of its four keys and leaves cover unchanged.
        object.put("adid", adId);
        object.put("name", name);
        object.put("description", description);
        object.put("loadingShowTime", loadingShowTime);
        object.put("clickType", clickType);
        object.put("link", link);
        object.put("cover", cover);
        object.put("logo", logo);
        object.put("soundUrl", soundUrl);
        object.put("thirdStatUrl", thirdStatUrl);
        object.put("volume", volume);
        object.put("interactiveType", interactiveType);
        object.put("soundType", soundType);
        object.put("isAutoNotifyInstall", autoNotifyInstall);
        object.put("isShareFlag", shareFlag);
        // Nested objects are written only when present; when they are absent the key is missing
        // and fromJSON leaves that field untouched.
        if (shareData != null) {
            object.put("shareData", shareData.toJSON());
        }
        if (businessExtraInfo != null) {
            object.put("businessExtraInfo", businessExtraInfo.toJSON());
        }
        object.put("duringPlay", duringPlay);
        // Lower-case "adtype", matching the preferred key in fromJSON.
        object.put("adtype", adType);
        object.put("clickable", clickable);
        object.put("realLink", realLink);
        object.put("linkType", linkType);
        // String lists go through AdCommonUtils.stringListToJson, the counterpart of
        // jsonToStringList used by fromJSON.
        object.put("showTokens", AdCommonUtils.stringListToJson(showTokens));
        object.put("clickTokens", AdCommonUtils.stringListToJson(clickTokens));
        object.put("recSrc", recSrc);
        object.put("recTrack", recTrack);
        object.put("xmul", xmul);
        object.put("adMark", adMark);
        object.put("isLandScape", landScape);
        object.put("isInternal", internal);
        object.put("morePics", AdCommonUtils.stringListToJson(morePics));
        object.put("openlinkType", openlinkType);
        object.put("scheme", scheme);
        object.put("startAt", startAt);
        object.put("endAt", endAt);
        object.put("apkUrl", apkUrl);
        object.put("clickUrls", AdCommonUtils.stringListToJson(clickUrls));
        object.put("showUrls", AdCommonUtils.stringListToJson(showUrls));
        // Capital-L key, matching the key fromJSON reads.
        object.put("LoadedUrls", AdCommonUtils.stringListToJson(loadedUrls));
        object.put("thirdShowStatUrls", AdCommonUtils.stringListToJson(thirdShowStatUrls));
        object.put("thirdClickStatUrls", AdCommonUtils.stringListToJson(thirdClickStatUrls));
        object.put("videoCover", videoCover);
        object.put("bgCover", bgCover);
        object.put("closeable", closeable);
        object.put("colorValue", colorValue);
        // new JSONObject(map) builds a JSON object holding the map's entries; a null map leaves
        // the key out.
        if (appendedCovers != null) {
            object.put("appendedCovers", new JSONObject(appendedCovers));
        }
        // Lower-case "showstyle", matching fromJSON.
        object.put("showstyle", showStyle);
        object.put("subCover", subCover);
        object.put("subName", subName);
        object.put("dynamicImage", dynamicImage);
        object.put("isWordOfMouth", wordOfMouth);
        object.put("adpr", adpr);
        object.put("bucketIds", bucketIds);
        object.put("adBucketIds", adBucketIds);
        object.put("cmpType", cmpType);
        object.put("clickTitle", clickTitle);
        if (anchorTimeRange != null) {
            object.put("anchorTimeRange", anchorTimeRange.toJSON());
        }
        if (couponInfo != null) {
            object.put("couponInfo", couponInfo.toJSON());
        }
        object.put("dpRealLink", dpRealLink);
        object.put("isTrueExposure", trueExposure);
        object.put("floatingLayerGuideCopy", floatingLayerGuideCopy);
        object.put("buttonText", buttonText);
        // Object lists are converted with AdCommonUtils.toJsonArray, the counterpart of
        // jsonToObjects in fromJSON.
        object.put("bootUps", AdCommonUtils.toJsonArray(bootUps));
        object.put("brandName", brandName);
        object.put("zipUrl", zipUrl);
        object.put("isPreviewAd", previewAd);
        object.put("clickReportFlag", clickReportFlag);
        object.put("guidanceText", guidanceText);
        object.put("skipAdTipAppearTime", skipAdTipAppearTime);
        object.put("fixedFrameDiagramLink", fixedFrameDiagramLink);
        object.put("copywriting", copywriting);
        object.put("vipPaymentLink", vipPaymentLink);
        object.put("isCache", cache);
        object.put("adShowTime", adShowTime);
        object.put("playMode", playMode);
        object.put("frameCover", frameCover);
        object.put("giantVideoCover", giantVideoCover);
        object.put("giantCover", giantCover);
        object.put("giantVolume", giantVolume);
        object.put("dspPositionId", dspPositionId);
        object.put("isPlayFollowHeaderHint", playFollowHeaderHint);
        object.put("isEffectiveExposure", effectiveExposure);
        object.put("chargeTime", chargeTime);
        object.put("actionButtonStyle", actionButtonStyle);
        object.put("closeStyle", closeStyle);
        object.put("columnSequence", columnSequence);
        object.put("sponsorCover", sponsorCover);
        object.put("sponsorColor", sponsorColor);
        object.put("bannerCover", bannerCover);
        object.put("touchCover", touchCover);
        object.put("showDelayMs", showDelayMs);
        object.put("commonReportMap", commonReportMap);
        object.put("providerName", providerName);
        object.put("inScreenSource", inScreenSource);
        object.put("materialProvideSource", materialProvideSource);
        object.put("soundEnabled", soundEnabled);
        object.put("gestureEnabled", gestureEnabled);
        object.put("gestureCode", gestureCode);
        object.put("gestureColor", gestureColor);
        object.put("gestureCopywriting", gestureCopywriting);
        object.put("gestureStartMs", gestureStartMs);
        object.put("gestureInstructions", gestureInstructions);
        object.put("wxMiniProgramId", wxMiniProgramId);
        object.put("showTokenEnable", showTokenEnable);
        object.put("clickTokenEnable", clickTokenEnable);
        object.put("isStrongReminder", strongReminder);
        object.put("freeTime", freeTime);
        object.put("displayAnimation", displayAnimation);
        object.put("animationType", animationType);
        object.put("buttonIconUrl", buttonIconUrl);
        object.put("iconAnimation", iconAnimation);
        object.put("tags", AdCommonUtils.stringListToJson(tags));
        object.put("carouselTipsList", AdCommonUtils.toJsonArray(carouselTipsList));
        object.put("hightingPicUrl", hightingPicUrl);
        object.put("hightingCover", hightingCover);
        object.put("externalType", externalType);
        object.put("needRender", needRender);
        object.put("renderWidth", renderWidth);
        object.put("renderHeight", renderHeight);
        object.put("soundTipsUrl", soundTipsUrl);
        object.put("exemptionUserType", exemptionUserType);
        object.put("strongType", strongType);
        object.put("increaseFreeTime", increaseFreeTime);
        object.put("forwardVideoTime", forwardVideoTime);
        object.put("downloadAppLogo", downloadAppLogo);
        object.put("downloadAppName", downloadAppName);
        object.put("needDownloadProgressBar", needDownloadProgressBar);
        object.put("needShowJumpText", needShowJumpText);
        object.put("clickableAreaType", clickableAreaType);
        object.put("adJumpText", adJumpText);
        object.put("dazzleType", dazzleType);
        // JSONObject.put with a double throws JSONException for NaN and infinities, so those
        // values are skipped; fromJSON on such output then falls back to 0.0.
        if (!Double.isInfinite(dazzleStartTime) && !Double.isNaN(dazzleStartTime)) {
            object.put("dazzleStartTime", dazzleStartTime);
        }
        object.put("dazzleCover1", dazzleCover1);
        object.put("dazzleCover2", dazzleCover2);
        object.put("dazzleCover3", dazzleCover3);
        object.put("buttonCover", buttonCover);
        object.put("isBox", isBox);
        object.put("boxCover", boxCover);
        object.put("chainTouchId", chainTouchId);
        object.put("smallImageUrl", smallImageUrl);
        // Written under the "enable"-prefixed keys that fromJSON reads.
        object.put("enableShowProcessButton", showProcessButton);
        object.put("enableContinuePlay", continuePlay);
        object.put("downloadPopupStyle", downloadPopupStyle);
        object.put("downloadAppDesc", downloadAppDesc);
        object.put("videoFirstFrame", videoFirstFrame);
        object.put("adDownloaderType", adDownloaderType);
        // Each DisplayMargin is written only when set, mirroring the replace-only-when-present
        // parsing.
        if (skipSize != null) {
            object.put("skipSize", skipSize.toJSON());
        }
        if (aroundSkipSize != null) {
            object.put("aroundSkipSize", aroundSkipSize.toJSON());
        }
        if (aroundTouchSize != null) {
            object.put("aroundTouchSize", aroundTouchSize.toJSON());
        }
        object.put("aroundSkipTouchType", aroundSkipTouchType);
        object.put("touchText", touchText);
        object.put("landingPageResId", landingPageResId);
        object.put("popupId", popupId);
        object.put("homeRank", homeRank);
        object.put("curAdIndex", curAdIndex);
        if (webVideoModel != null) {
            object.put("webVideoModel", webVideoModel.toJSON());
        }
        // Only recordedVirtual is written; recordedVirtualSet and recordedToShow are left out of
        // the JSON form.
        object.put("recordedVirtual", recordedVirtual);
        object.put("isPausedRequestAd", pausedRequestAd);
        object.put("positionName", positionName);
        object.put("skipTipStyle", skipTipStyle);
        object.put("jumpModeType", jumpModeType);
        object.put("jumpLightColor", jumpLightColor);
        object.put("downloadMonitorMoment", downloadMonitorMoment);
        object.put("downloadProgressBarClickType", downloadProgressBarClickType);
        object.put("interactAdType", interactAdType);
        object.put("interactAdNeedPopup", interactAdNeedPopup);
        object.put("interactAdPopupDpText", interactAdPopupDpText);
        object.put("interactAdPopupText", interactAdPopupText);
        object.put("enableDownloadPopUp", enableDownloadPopUp);
        object.put("downloadPopUpClickArea", downloadPopUpClickArea);
        object.put("appPackageName", appPackageName);
        object.put("adUserType", adUserType);
        object.put("canRecordToShow", canRecordToShow);
        object.put("clickJumpType", clickJumpType);
        object.put("skipTipPositionType", skipTipPositionType);
        // These fields were read with optString, so after parsing they hold empty strings rather
        // than null and their keys are present in this output.
        object.put("shakeMaskColor", shakeMaskColor);
        object.put("appVersion", appVersion);
        object.put("appSize", appSize);
        object.put("appDeveloper", appDeveloper);
        object.put("appPrivacyPolicy", appPrivacyPolicy);
        object.put("appPermissions", AdCommonUtils.toJsonArray(appPermissions));
        object.put("thirdDpArouseUrl", AdCommonUtils.stringListToJson(thirdDpArouseUrl));
        object.put("thirdDpArouseFailUrl", AdCommonUtils.stringListToJson(thirdDpArouseFailUrl));
        object.put("nonFullScreenStyleAdaptType", nonFullScreenStyleAdaptType);
        object.put("shouldXmClick", shouldXmClick);
        object.put("shouldRealLink", shouldRealLink);
        object.put("dpRetrySecond", dpRetrySecond);
        object.put("slotRealBid", slotRealBid);
        object.put("slotAdm", slotAdm);
        // Keys for forwardEnabled, forwardType, streamId, extraInfo, recordedToShow and valid are
        // never written, so those values do not survive a toJSON and fromJSON round trip.
        return object;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is positional: readFromParcel reads the same values with matching types in
        // exactly this order. Adding, removing or moving one write without the matching read
        // shifts every later value and makes the end-marker check fail.
        dest.writeLong(responseId);
        dest.writeString(clientIp);
        dest.writeString(userShowReportExt);
        dest.writeInt(positionId);
        dest.writeString(slotId);
        dest.writeString(slotShowReportExt);
        dest.writeInt(planId);
        dest.writeInt(adId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeInt(loadingShowTime);
        dest.writeInt(clickType);
        dest.writeString(link);
        dest.writeString(cover);
        dest.writeString(logo);
        dest.writeString(soundUrl);
        dest.writeString(thirdStatUrl);
        dest.writeInt(volume);
        dest.writeInt(interactiveType);
        dest.writeInt(soundType);

        // Booleans in this first part are single bytes 1 or 0, read back with readByte() != 0, so
        // any non-zero byte becomes true.
        dest.writeByte((byte) (autoNotifyInstall ? 1 : 0));
        dest.writeByte((byte) (shareFlag ? 1 : 0));
        // writeParcelable accepts null and records it so that readParcelable returns null, so
        // absent nested objects need no separate presence flag.
        dest.writeParcelable(shareData, flags);
        dest.writeParcelable(businessExtraInfo, flags);
        dest.writeByte((byte) (duringPlay ? 1 : 0));

        dest.writeInt(adType);
        dest.writeByte((byte) (clickable ? 1 : 0));
        dest.writeString(realLink);
        dest.writeInt(linkType);
        // writeStringList with a null list records a marker that createStringArrayList turns back
        // into null.
        dest.writeStringList(showTokens);
        dest.writeStringList(clickTokens);
        dest.writeString(recSrc);
        dest.writeString(recTrack);
        dest.writeByte((byte) (xmul ? 1 : 0));
        dest.writeString(adMark);
        dest.writeByte((byte) (landScape ? 1 : 0));
        dest.writeInt(internal);

        dest.writeStringList(morePics);
        dest.writeInt(openlinkType);
        dest.writeString(scheme);
        dest.writeLong(startAt);
        dest.writeLong(endAt);
        dest.writeString(apkUrl);
        dest.writeStringList(clickUrls);
        dest.writeStringList(showUrls);
        dest.writeStringList(loadedUrls);
        dest.writeStringList(thirdShowStatUrls);
        dest.writeStringList(thirdClickStatUrls);
        dest.writeString(videoCover);
        dest.writeString(bgCover);
        dest.writeByte((byte) (closeable ? 1 : 0));
        dest.writeString(colorValue);

        // Written as a count and then key/value pairs, e.g. {"a":"x","b":"y"} becomes 2, "a", "x",
        // "b", "y". A null map writes count 0, the same as an empty map.
        if (appendedCovers != null) {
            dest.writeInt(appendedCovers.size());
            for (Map.Entry<String, String> entry : appendedCovers.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(showStyle);
        dest.writeString(subCover);
        dest.writeString(subName);
        dest.writeString(dynamicImage);
        dest.writeByte((byte) (wordOfMouth ? 1 : 0));
        dest.writeString(adpr);
        dest.writeString(bucketIds);
        dest.writeString(adBucketIds);
        dest.writeInt(cmpType);
        dest.writeString(clickTitle);
        // anchorTimeRange and couponInfo are read back with their own classes' loaders, in this
        // same order.
        dest.writeParcelable(anchorTimeRange, flags);
        dest.writeParcelable(couponInfo, flags);
        dest.writeString(dpRealLink);
        dest.writeByte((byte) (trueExposure ? 1 : 0));

        dest.writeString(floatingLayerGuideCopy);
        dest.writeString(buttonText);
        // writeTypedList writes each CarouselAd without its class name; the reader must use
        // CarouselAd.CREATOR at this position to rebuild them.
        dest.writeTypedList(bootUps);
        dest.writeString(brandName);
        dest.writeString(zipUrl);
        dest.writeByte((byte) (previewAd ? 1 : 0));
        dest.writeByte((byte) (clickReportFlag ? 1 : 0));
        dest.writeString(guidanceText);
        dest.writeInt(skipAdTipAppearTime);
        dest.writeString(fixedFrameDiagramLink);
        dest.writeString(copywriting);
        dest.writeString(vipPaymentLink);
        dest.writeByte((byte) (cache ? 1 : 0));
        dest.writeInt(adShowTime);
        dest.writeInt(playMode);
        dest.writeString(frameCover);
        dest.writeString(giantVideoCover);
        dest.writeString(giantCover);
        dest.writeInt(giantVolume);
        dest.writeString(dspPositionId);
        dest.writeByte((byte) (playFollowHeaderHint ? 1 : 0));
        dest.writeByte((byte) (effectiveExposure ? 1 : 0));
        dest.writeInt(chargeTime);
        // actionButtonStyle is parcelled as-is, so a value of 2 set by useSecondActionButtonStyle
        // survives the copy.
        dest.writeInt(actionButtonStyle);

        dest.writeInt(closeStyle);
        dest.writeInt(columnSequence);
        dest.writeString(sponsorCover);
        dest.writeString(sponsorColor);
        dest.writeString(bannerCover);
        dest.writeString(touchCover);
        dest.writeInt(showDelayMs);
        dest.writeString(commonReportMap);
        dest.writeString(providerName);
        dest.writeInt(inScreenSource);
        dest.writeString(materialProvideSource);

        dest.writeByte((byte) (soundEnabled ? 1 : 0));
        dest.writeByte((byte) (gestureEnabled ? 1 : 0));
        dest.writeString(gestureCode);
        dest.writeString(gestureColor);
        dest.writeString(gestureCopywriting);
        dest.writeLong(gestureStartMs);
        dest.writeString(gestureInstructions);
        dest.writeString(wxMiniProgramId);

        dest.writeByte((byte) (showTokenEnable ? 1 : 0));
        dest.writeByte((byte) (clickTokenEnable ? 1 : 0));
        dest.writeByte((byte) (strongReminder ? 1 : 0));
        dest.writeInt(freeTime);
        dest.writeInt(displayAnimation);
        dest.writeInt(animationType);
        dest.writeString(buttonIconUrl);
        dest.writeInt(iconAnimation);
        dest.writeStringList(tags);
        // PromotionInfo elements are written without class names and are read back with
        // PromotionInfo.CREATOR.
        dest.writeTypedList(carouselTipsList);
        dest.writeString(hightingPicUrl);
        dest.writeString(hightingCover);
        dest.writeInt(externalType);
        dest.writeByte((byte) (needRender ? 1 : 0));
        dest.writeInt(renderWidth);
        dest.writeInt(renderHeight);
        dest.writeString(soundTipsUrl);
        dest.writeInt(exemptionUserType);
        dest.writeInt(strongType);
        dest.writeInt(increaseFreeTime);
        dest.writeInt(forwardVideoTime);
        // forwardEnabled and forwardType appear only in the parcel, not in JSON, so this is the
        // one path that preserves them.
        dest.writeByte((byte) (forwardEnabled ? 1 : 0));
        dest.writeInt(forwardType);
        dest.writeString(downloadAppLogo);
        dest.writeString(downloadAppName);
        dest.writeByte((byte) (needDownloadProgressBar ? 1 : 0));
        dest.writeInt(needShowJumpText);
        dest.writeInt(clickableAreaType);
        dest.writeString(adJumpText);
        dest.writeString(dazzleType);
        // writeDouble keeps NaN and infinities, unlike toJSON, which skips them.
        dest.writeDouble(dazzleStartTime);
        dest.writeString(dazzleCover1);
        dest.writeString(dazzleCover2);
        dest.writeString(dazzleCover3);
        dest.writeString(buttonCover);
        dest.writeByte((byte) (isBox ? 1 : 0));
        dest.writeString(boxCover);
        dest.writeInt(chainTouchId);
        dest.writeString(smallImageUrl);
        dest.writeByte((byte) (showProcessButton ? 1 : 0));
        dest.writeByte((byte) (continuePlay ? 1 : 0));
        dest.writeInt(downloadPopupStyle);
        dest.writeString(downloadAppDesc);
        dest.writeString(videoFirstFrame);
        dest.writeInt(adDownloaderType);

        // Three DisplayMargin values in fixed order; the reader restores skipSize, then
        // aroundSkipSize, then aroundTouchSize.
        dest.writeParcelable(skipSize, flags);
        dest.writeParcelable(aroundSkipSize, flags);
        dest.writeParcelable(aroundTouchSize, flags);
        dest.writeInt(aroundSkipTouchType);
        dest.writeString(touchText);

        dest.writeLong(landingPageResId);
        dest.writeString(popupId);

        dest.writeString(homeRank);

        dest.writeInt(curAdIndex);
        dest.writeParcelable(webVideoModel, flags);
        // From here booleans are written as 4-byte ints 1 or 0 instead of bytes, and the reader
        // compares them with == 1, so the two parts of the layout must not be mixed up.
        dest.writeInt(recordedVirtual ? 1 : 0);
        dest.writeInt(pausedRequestAd ? 1 : 0);
        dest.writeString(positionName);

        // streamId is parcel-only; a copy made through JSON loses it.
        dest.writeLong(streamId);
        dest.writeInt(skipTipStyle);
        dest.writeInt(jumpModeType);
        dest.writeString(jumpLightColor);
        dest.writeInt(downloadMonitorMoment);

        dest.writeInt(downloadProgressBarClickType);
        dest.writeInt(interactAdType);
        dest.writeInt(interactAdNeedPopup);
        dest.writeString(interactAdPopupDpText);
        dest.writeString(interactAdPopupText);

        dest.writeInt(enableDownloadPopUp ? 1 : 0);
        dest.writeInt(downloadPopUpClickArea);
        dest.writeString(appPackageName);
        dest.writeString(adUserType);
        dest.writeInt(canRecordToShow ? 1 : 0);
        // recordedToShow is parcel-only, so marking it survives a parcel copy but not a JSON copy.
        dest.writeInt(recordedToShow ? 1 : 0);
        dest.writeInt(clickJumpType);
        dest.writeInt(skipTipPositionType);
        dest.writeString(shakeMaskColor);

        dest.writeString(appVersion);
        dest.writeString(appSize);
        dest.writeString(appDeveloper);
        dest.writeString(appPrivacyPolicy);
        // PermissionInfo elements are written without class names and are read back with
        // PermissionInfo.CREATOR.
        dest.writeTypedList(appPermissions);
        // extraInfo is written here and nowhere in JSON.
        dest.writeString(extraInfo);

        dest.writeStringList(thirdDpArouseUrl);
        dest.writeStringList(thirdDpArouseFailUrl);

        dest.writeInt(nonFullScreenStyleAdaptType);
        dest.writeInt(shouldXmClick ? 1 : 0);
        dest.writeInt(shouldRealLink ? 1 : 0);
        dest.writeInt(dpRetrySecond);

        dest.writeInt(slotRealBid ? 1 : 0);
        dest.writeString(slotAdm);
        // valid is parcel-only and restored with == 1.
        dest.writeInt(valid ? 1 : 0);
        // The marker comes last so the reader can confirm it consumed exactly as many values as
        // were written.
        dest.writeInt(SER_MAGIC);//结束
    }

    /**
     * Mirrors writeToParcel line by line; it is called from CREATOR on a new instance, so any
     * field this method does not assign keeps its initialiser.
     */
    private void readFromParcel(Parcel in) {

        responseId = in.readLong();
        clientIp = in.readString();
        userShowReportExt = in.readString();
        positionId = in.readInt();
        slotId = in.readString();
        slotShowReportExt = in.readString();
        planId = in.readInt();
        adId = in.readInt();
        name = in.readString();
        description = in.readString();
        loadingShowTime = in.readInt();
        clickType = in.readInt();
        link = in.readString();
        cover = in.readString();
        logo = in.readString();
        soundUrl = in.readString();
        thirdStatUrl = in.readString();
        volume = in.readInt();
        interactiveType = in.readInt();
        soundType = in.readInt();
        // readByte() != 0 mirrors the byte writes above; the matching writes use only 1 and 0.
        autoNotifyInstall = in.readByte() != 0;
        shareFlag = in.readByte() != 0;
        // Each nested object is read with its own class's loader, which must match the type
        // written at the same position.
        shareData = in.readParcelable(ShareData.class.getClassLoader());
        businessExtraInfo = in.readParcelable(AlbumAdInfo.class.getClassLoader());
        duringPlay = in.readByte() != 0;

        adType = in.readInt();
        clickable = in.readByte() != 0;
        realLink = in.readString();
        linkType = in.readInt();
        // createStringArrayList returns null when the writer stored a null list, so null and empty
        // lists remain distinct.
        showTokens = in.createStringArrayList();
        clickTokens = in.createStringArrayList();
        recSrc = in.readString();
        recTrack = in.readString();
        xmul = in.readByte() != 0;
        adMark = in.readString();
        landScape = in.readByte() != 0;
        internal = in.readInt();

        morePics = in.createStringArrayList();
        openlinkType = in.readInt();
        scheme = in.readString();
        startAt = in.readLong();
        endAt = in.readLong();
        apkUrl = in.readString();
        clickUrls = in.createStringArrayList();
        showUrls = in.createStringArrayList();
        loadedUrls = in.createStringArrayList();
        thirdShowStatUrls = in.createStringArrayList();
        thirdClickStatUrls = in.createStringArrayList();
        videoCover = in.readString();
        bgCover = in.readString();
        closeable = in.readByte() != 0;
        colorValue = in.readString();

        // With a count of 0 nothing is assigned, so on the new instance from CREATOR
        // appendedCovers stays null; an empty map on the writing side therefore arrives as null.
        final int appendedCoverSize = in.readInt();
        if (appendedCoverSize != 0) {
            // The HashMap is sized to the count, and pairs are inserted in the order they were
            // written. If a key repeats, the later value replaces the earlier one.
            appendedCovers = new HashMap<>(appendedCoverSize);
            for (int i = 0; i < appendedCoverSize; i++) {
                String key = in.readString();
                String value = in.readString();
                appendedCovers.put(key, value);
            }
        }
        showStyle = in.readInt();
        subCover = in.readString();
        subName = in.readString();
        dynamicImage = in.readString();
        wordOfMouth = in.readByte() != 0;
        adpr = in.readString();
        bucketIds = in.readString();
        adBucketIds = in.readString();
        cmpType = in.readInt();
        clickTitle = in.readString();
        anchorTimeRange = in.readParcelable(PlayStatus.class.getClassLoader());
        couponInfo = in.readParcelable(ValidityRule.class.getClassLoader());
        dpRealLink = in.readString();
        trueExposure = in.readByte() != 0;
        floatingLayerGuideCopy = in.readString();
        buttonText = in.readString();
        // createTypedArrayList uses CarouselAd.CREATOR, matching writeTypedList on the writing
        // side; a null list comes back as null.
        bootUps = in.createTypedArrayList(CarouselAd.CREATOR);
        brandName = in.readString();
        zipUrl = in.readString();
        previewAd = in.readByte() != 0;
        clickReportFlag = in.readByte() != 0;
        guidanceText = in.readString();
        skipAdTipAppearTime = in.readInt();
        this.fixedFrameDiagramLink = in.readString();
        this.copywriting = in.readString();
        vipPaymentLink = in.readString();
        cache = in.readByte() != 0;
        adShowTime = in.readInt();
        playMode = in.readInt();
        frameCover = in.readString();
        giantVideoCover = in.readString();
        giantCover = in.readString();
        giantVolume = in.readInt();
        dspPositionId = in.readString();
        playFollowHeaderHint = in.readByte() != 0;
        effectiveExposure = in.readByte() != 0;
        chargeTime = in.readInt();
        actionButtonStyle = in.readInt();

        closeStyle = in.readInt();
        columnSequence = in.readInt();
        sponsorCover = in.readString();
        sponsorColor = in.readString();
        bannerCover = in.readString();
        touchCover = in.readString();
        showDelayMs = in.readInt();
        commonReportMap = in.readString();
        providerName = in.readString();
        inScreenSource = in.readInt();
        materialProvideSource = in.readString();

        soundEnabled = in.readByte() != 0;
        gestureEnabled = in.readByte() != 0;
        gestureCode = in.readString();
        gestureColor = in.readString();
        gestureCopywriting = in.readString();
        gestureStartMs = in.readLong();
        gestureInstructions = in.readString();
        wxMiniProgramId = in.readString();

        showTokenEnable = in.readByte() != 0;
        clickTokenEnable = in.readByte() != 0;
        strongReminder = in.readByte() != 0;
        freeTime = in.readInt();
        displayAnimation = in.readInt();
        animationType = in.readInt();
        buttonIconUrl = in.readString();
        iconAnimation = in.readInt();
        tags = in.createStringArrayList();
        carouselTipsList = in.createTypedArrayList(PromotionInfo.CREATOR);
        hightingPicUrl = in.readString();
        hightingCover = in.readString();
        externalType = in.readInt();
        needRender = in.readByte() != 0;
        renderWidth = in.readInt();
        renderHeight = in.readInt();
        soundTipsUrl = in.readString();
        exemptionUserType = in.readInt();
        strongType = in.readInt();
        increaseFreeTime = in.readInt();
        forwardVideoTime = in.readInt();
        // forwardEnabled and forwardType are restored here, the only way they are filled besides
        // their setters.
        forwardEnabled = in.readByte() != 0;
        forwardType = in.readInt();
        downloadAppLogo = in.readString();
        downloadAppName = in.readString();
        needDownloadProgressBar = in.readByte() != 0;
        needShowJumpText = in.readInt();
        clickableAreaType = in.readInt();
        adJumpText = in.readString();
        dazzleType = in.readString();
        // readDouble returns NaN or infinity unchanged if such a value was written.
        dazzleStartTime = in.readDouble();
        dazzleCover1 = in.readString();
        dazzleCover2 = in.readString();
        dazzleCover3 = in.readString();
        buttonCover = in.readString();
        isBox = in.readByte() != 0;
        boxCover = in.readString();
        chainTouchId = in.readInt();
        smallImageUrl = in.readString();
        showProcessButton = in.readByte() != 0;
        continuePlay = in.readByte() != 0;
        downloadPopupStyle = in.readInt();
        downloadAppDesc = in.readString();
        videoFirstFrame = in.readString();
        adDownloaderType = in.readInt();
        skipSize = in.readParcelable(DisplayMargin.class.getClassLoader());
        aroundSkipSize = in.readParcelable(DisplayMargin.class.getClassLoader());
        aroundTouchSize = in.readParcelable(DisplayMargin.class.getClassLoader());
        aroundSkipTouchType = in.readInt();
        touchText = in.readString();

        landingPageResId = in.readLong();
        popupId = in.readString();

        homeRank = in.readString();
        curAdIndex = in.readInt();
        webVideoModel = in.readParcelable(VideoInfo.class.getClassLoader());

        // These booleans were written as ints, so they are compared with == 1; a stored 2 would
        // read as false.
        recordedVirtual = in.readInt() == 1;
        pausedRequestAd = in.readInt() == 1;
        positionName = in.readString();

        // streamId comes back only through this path.
        streamId = in.readLong();
        skipTipStyle = in.readInt();
        jumpModeType = in.readInt();
        jumpLightColor = in.readString();
        downloadMonitorMoment = in.readInt();
        downloadProgressBarClickType = in.readInt();
        interactAdType = in.readInt();
        interactAdNeedPopup = in.readInt();
        interactAdPopupDpText = in.readString();
        interactAdPopupText = in.readString();
        enableDownloadPopUp = in.readInt() == 1;
        downloadPopUpClickArea = in.readInt();
        appPackageName = in.readString();
        adUserType = in.readString();
        canRecordToShow = in.readInt() == 1;
        // recordedToShow is restored here; JSON never carries it.
        recordedToShow = in.readInt() == 1;
        clickJumpType = in.readInt();
        skipTipPositionType = in.readInt();
        shakeMaskColor = in.readString();

        appVersion = in.readString();
        appSize = in.readString();
        appDeveloper = in.readString();
        appPrivacyPolicy = in.readString();
        appPermissions = in.createTypedArrayList(PermissionInfo.CREATOR);
        extraInfo = in.readString();

        // readStringList fills the list it is given, so these two fields are always the fresh
        // ArrayLists created here and are never null after this method, unlike the lists read with
        // createStringArrayList above.
        List<String> strings = new ArrayList<>();
        in.readStringList(strings);
        thirdDpArouseUrl = strings;

        strings = new ArrayList<>();
        in.readStringList(strings);
        thirdDpArouseFailUrl = strings;

        nonFullScreenStyleAdaptType = in.readInt();
        shouldXmClick = in.readInt() == 1;
        shouldRealLink = in.readInt() == 1;

        dpRetrySecond = in.readInt();
        slotRealBid = in.readInt() == 1;
        slotAdm = in.readString();
        // valid is restored from its int form; fromJSON never sets it.
        valid = in.readInt() == 1;
        // If any read above took a different type or count than the writer produced, the int read
        // here lands somewhere else in the data and does not equal SER_MAGIC, and
        // DebugAssert.checkTrue receives false.
        DebugAssert.checkTrue(in.readInt() == SER_MAGIC, "序列化出错了");
    }

    /**
     * Sets adType to 0, the same value fromJSON gives when neither "adtype" nor "adType" is
     * present; toString then shows e.g. "[1234(0,abc)]".
     */
    private void resetAdType() {
        adType = 0;
    }

    private boolean isClickable() {
        return clickable;
    }

    private String getRealLink() {
        return realLink;
    }

    private int getLinkType() {
        return linkType;
    }

    /**
     * The private accessors return the field itself. For lists and maps that is the live instance,
     * so edits made through the returned object show up in the next toJSON and parcel output.
     */
    private List<String> getShowTokens() {
        return showTokens;
    }

    private List<String> getClickTokens() {
        return clickTokens;
    }

    private String getRecSrc() {
        return recSrc;
    }

    private String getRecTrack() {
        return recTrack;
    }

    private boolean isXmul() {
        return xmul;
    }

    private String getAdMark() {
        return adMark;
    }

    private boolean isLandScape() {
        return landScape;
    }

    private int getInternal() {
        return internal;
    }

    /**
     * Returns the list as parsed or unparcelled; it is null after a parcel copy when the source
     * list was null.
     */
    private List<String> getMorePics() {
        return morePics;
    }

    private int getOpenlinkType() {
        return openlinkType;
    }

    private String getScheme() {
        return scheme;
    }

    /**
     * startAt and endAt are longs read with optLong, so a missing key gives 0 and the parcel keeps
     * full 64-bit values.
     */
    private long getStartAt() {
        return startAt;
    }

    private long getEndAt() {
        return endAt;
    }

    private String getApkUrl() {
        return apkUrl;
    }

    private List<String> getClickUrls() {
        return clickUrls;
    }

    private List<String> getShowUrls() {
        return showUrls;
    }

    private List<String> getLoadedUrls() {
        return loadedUrls;
    }

    private List<String> getThirdShowStatUrls() {
        return thirdShowStatUrls;
    }

    private List<String> getThirdClickStatUrls() {
        return thirdClickStatUrls;
    }

    private String getVideoCover() {
        return videoCover;
    }

    private String getBgCover() {
        return bgCover;
    }

    private boolean isCloseable() {
        return closeable;
    }

    /**
     * Private counterpart to the public responseId field; the value it sets is the first one
     * written to the parcel and goes to JSON as "responseId".
     */
    private void setResponseId(long responseId) {
        this.responseId = responseId;
    }

    private String getFixedFrameDiagramLink() {
        return fixedFrameDiagramLink;
    }

    private String getCopywriting() {
        return copywriting;
    }

    private String getVipPaymentLink() {
        return vipPaymentLink;
    }

    private boolean isCache() {
        return cache;
    }

    private int getAdShowTime() {
        return adShowTime;
    }

    private int getPlayMode() {
        return playMode;
    }

    private String getFrameCover() {
        return frameCover;
    }

    private String getGiantVideoCover() {
        return giantVideoCover;
    }

    private String getGiantCover() {
        return giantCover;
    }

    private int getGiantVolume() {
        return giantVolume;
    }

    private String getDspPositionId() {
        return dspPositionId;
    }

    private boolean isPlayFollowHeaderHint() {
        return playFollowHeaderHint;
    }

    private boolean isEffectiveExposure() {
        return effectiveExposure;
    }

    private int getChargeTime() {
        return chargeTime;
    }

    /**
     * Switches from the default style 1 to 2. getActionButtonStyle then returns 2, and both toJSON
     * and the parcel carry it, while a later fromJSON overwrites it with the JSON value or 1.
     */
    private void useSecondActionButtonStyle() {
        actionButtonStyle = 2;
    }

    private int getCloseStyle() {
        return closeStyle;
    }

    private int getColumnSequence() {
        return columnSequence;
    }

    private String getSponsorCover() {
        return sponsorCover;
    }

    private String getSponsorColor() {
        return sponsorColor;
    }

    private String getBannerCover() {
        return bannerCover;
    }

    private String getTouchCover() {
        return touchCover;
    }

    /**
     * Returns 500 unless the JSON or setShowDelayMs supplied another value.
     */
    private int getShowDelayMs() {
        return showDelayMs;
    }

    private String getCommonReportMap() {
        return commonReportMap;
    }

    private String getProviderName() {
        return providerName;
    }

    private int getInScreenSource() {
        return inScreenSource;
    }

    private String getMaterialProvideSource() {
        return materialProvideSource;
    }

    private String getColorValue() {
        return colorValue;
    }

    /**
     * May return null after a parcel copy even if the source held an empty map, because a count of
     * 0 is read as "unset".
     */
    private Map<String, String> getAppendedCovers() {
        return appendedCovers;
    }

    private int getShowStyle() {
        return showStyle;
    }

    private String getSubCover() {
        return subCover;
    }

    private String getSubName() {
        return subName;
    }

    private String getDynamicImage() {
        return dynamicImage;
    }

    private boolean isWordOfMouth() {
        return wordOfMouth;
    }

    private String getAdpr() {
        return adpr;
    }

    private String getBucketIds() {
        return bucketIds;
    }

    private String getAdBucketIds() {
        return adBucketIds;
    }

    private int getCmpType() {
        return cmpType;
    }

    /**
     * Returns null on an instance whose JSON had no "anchorTimeRange" object, since the field is
     * assigned only when that key is present.
     */
    private PlayStatus getAnchorTimeRange() {
        return anchorTimeRange;
    }

    private ValidityRule getCouponInfo() {
        return couponInfo;
    }

    private String getDpRealLink() {
        return dpRealLink;
    }

    private boolean isTrueExposure() {
        return trueExposure;
    }

    private String getFloatingLayerGuideCopy() {
        return floatingLayerGuideCopy;
    }

    private String getButtonText() {
        return buttonText;
    }

    private List<CarouselAd> getBootUps() {
        return bootUps;
    }

    private String getBrandName() {
        return brandName;
    }

    private String getZipUrl() {
        return zipUrl;
    }

    private boolean isPreviewAd() {
        return previewAd;
    }

    /**
     * One-way switch with no matching reset; the flag goes out through toJSON as "isPreviewAd" and
     * through the parcel as a byte.
     */
    private void setPreviewAdTrue() {
        previewAd = true;
    }

    private boolean isClickReportFlag() {
        return clickReportFlag;
    }

    private String getGuidanceText() {
        return guidanceText;
    }

    /**
     * With the field null, toJSON omits the "guidanceText" key, because a null put removes the
     * mapping.
     */
    private void clearGuidanceText() {
        guidanceText = null;
    }

    private int getSkipAdTipAppearTime() {
        return skipAdTipAppearTime;
    }

    private long getResponseId() {
        return responseId;
    }

    private int getForwardVideoTime() {
        return forwardVideoTime;
    }

    /**
     * Always false on an ad built only by fromJSON, since forwardEnabled is filled only by
     * setForwardEnabled or the parcel.
     */
    private boolean isForwardEnabled() {
        return forwardEnabled;
    }

    private int getForwardType() {
        return forwardType;
    }

    private String getDownloadAppLogo() {
        return downloadAppLogo;
    }

    private String getDownloadAppName() {
        return downloadAppName;
    }

    private boolean isNeedDownloadProgressBar() {
        return needDownloadProgressBar;
    }

    private int getNeedShowJumpText() {
        return needShowJumpText;
    }

    private int getClickableAreaType() {
        return clickableAreaType;
    }

    private String getAdJumpText() {
        return adJumpText;
    }

    private String getDazzleType() {
        return dazzleType;
    }

    /**
     * Can return NaN or infinity only if setDazzleStartTime or the parcel supplied such a value;
     * fromJSON falls back to 0.0.
     */
    private double getDazzleStartTime() {
        return dazzleStartTime;
    }

    private String getDazzleCover1() {
        return dazzleCover1;
    }

    private String getDazzleCover2() {
        return dazzleCover2;
    }

    private String getDazzleCover3() {
        return dazzleCover3;
    }

    private String getButtonCover() {
        return buttonCover;
    }

    private boolean isBox() {
        return isBox;
    }

    private String getBoxCover() {
        return boxCover;
    }

    private int getChainTouchId() {
        return chainTouchId;
    }

    private String getSmallImageUrl() {
        return smallImageUrl;
    }

    private boolean isShowProcessButton() {
        return showProcessButton;
    }

    private boolean isContinuePlay() {
        return continuePlay;
    }

    private int getDownloadPopupStyle() {
        return downloadPopupStyle;
    }

    private String getDownloadAppDesc() {
        return downloadAppDesc;
    }

    private String getVideoFirstFrame() {
        return videoFirstFrame;
    }

    private int getAdDownloaderType() {
        return adDownloaderType;
    }

    /**
     * Null unless the JSON had a "skipSize" object or setSkipSize was called; getAroundSkipSize
     * and getAroundTouchSize follow the same rule.
     */
    private DisplayMargin getSkipSize() {
        return skipSize;
    }

    private boolean isSoundEnabled() {
        return soundEnabled;
    }

    private boolean isGestureEnabled() {
        return gestureEnabled;
    }

    private String getGestureCode() {
        return gestureCode;
    }

    private String getGestureColor() {
        return gestureColor;
    }

    private String getGestureCopywriting() {
        return gestureCopywriting;
    }

    private long getGestureStartMs() {
        return gestureStartMs;
    }

    private String getGestureInstructions() {
        return gestureInstructions;
    }

    private String getWxMiniProgramId() {
        return wxMiniProgramId;
    }

    private boolean isShowTokenEnable() {
        return showTokenEnable;
    }

    private boolean isClickTokenEnable() {
        return clickTokenEnable;
    }

    private boolean isStrongReminder() {
        return strongReminder;
    }

    /**
     * Returns -1 when neither the JSON nor setFreeTime provided a value, because both the
     * initialiser and the fromJSON fallback are -1.
     */
    private int getFreeTime() {
        return freeTime;
    }

    private int getDisplayAnimation() {
        return displayAnimation;
    }

    private int getAnimationType() {
        return animationType;
    }

    private List<String> getTags() {
        return tags;
    }

    private List<PromotionInfo> getCarouselTipsList() {
        return carouselTipsList;
    }

    private String getHightingPicUrl() {
        return hightingPicUrl;
    }

    private String getHightingCover() {
        return hightingCover;
    }

    private int getExternalType() {
        return externalType;
    }

    private boolean isNeedRender() {
        return needRender;
    }

    private int getRenderWidth() {
        return renderWidth;
    }

    private int getRenderHeight() {
        return renderHeight;
    }

    private String getSoundTipsUrl() {
        return soundTipsUrl;
    }

    private int getExemptionUserType() {
        return exemptionUserType;
    }

    private int getStrongType() {
        return strongType;
    }

    private int getIncreaseFreeTime() {
        return increaseFreeTime;
    }

    private String getClientIp() {
        return clientIp;
    }

    private String getAdUserType() {
        return adUserType;
    }

    private boolean isCanRecordToShow() {
        return canRecordToShow;
    }

    /**
     * Only a later fromJSON (with its fallback of true) or a parcel copy of a true value can turn
     * the flag back on.
     */
    private void disableCanRecordToShow() {
        canRecordToShow = false;
    }

    /**
     * Reports only what markRecordedToShow or a parcel copy set; a copy built through JSON reads
     * false here.
     */
    private boolean isRecordedToShow() {
        return recordedToShow;
    }

    private void markRecordedToShow() {
        recordedToShow = true;
    }

    private boolean isEnableDownloadPopUp() {
        return enableDownloadPopUp;
    }

    private int getDownloadPopUpClickArea() {
        return downloadPopUpClickArea;
    }

    private String getAppPackageName() {
        return appPackageName;
    }

    private int getClickJumpType() {
        return clickJumpType;
    }

    private int getSkipTipPositionType() {
        return skipTipPositionType;
    }

    /**
     * Restores 2, the value used by the initialiser and by fromJSON when "skipTipPositionType" is
     * missing.
     */
    private void resetSkipTipPositionType() {
        skipTipPositionType = 2;
    }

    private String getShakeMaskColor() {
        return shakeMaskColor;
    }

    private String getAppVersion() {
        return appVersion;
    }

    private String getAppSize() {
        return appSize;
    }

    private String getAppDeveloper() {
        return appDeveloper;
    }

    private String getAppPrivacyPolicy() {
        return appPrivacyPolicy;
    }

    private List<PermissionInfo> getAppPermissions() {
        return appPermissions;
    }

    private int getDpRetrySecond() {
        return dpRetrySecond;
    }

    private String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Never null after readFromParcel, which always assigns a fresh list; after fromJSON it holds
     * whatever jsonToStringList returned.
     */
    private List<String> getThirdDpArouseUrl() {
        return thirdDpArouseUrl;
    }

    private List<String> getThirdDpArouseFailUrl() {
        return thirdDpArouseFailUrl;
    }

    private int getNonFullScreenStyleAdaptType() {
        return nonFullScreenStyleAdaptType;
    }

    private boolean isShouldXmClick() {
        return shouldXmClick;
    }

    private boolean isShouldRealLink() {
        return shouldRealLink;
    }

    private boolean isSlotRealBid() {
        return slotRealBid;
    }

    private String getSlotAdm() {
        return slotAdm;
    }

    private DisplayMargin getAroundSkipSize() {
        return aroundSkipSize;
    }

    private DisplayMargin getAroundTouchSize() {
        return aroundTouchSize;
    }

    private int getAroundSkipTouchType() {
        return aroundSkipTouchType;
    }

    private String getTouchText() {
        return touchText;
    }

    private long getLandingPageResId() {
        return landingPageResId;
    }

    private String getPopupId() {
        return popupId;
    }

    private String getHomeRank() {
        return homeRank;
    }

    private int getCurAdIndex() {
        return curAdIndex;
    }

    private VideoInfo getWebVideoModel() {
        return webVideoModel;
    }

    /**
     * recordedVirtualSet is kept only in memory, so it is false on any copy made through JSON or
     * the parcel.
     */
    private boolean isRecordedVirtualSet() {
        return recordedVirtualSet;
    }

    private void markRecordedVirtualSet() {
        recordedVirtualSet = true;
    }

    private boolean isRecordedVirtual() {
        return recordedVirtual;
    }

    /**
     * Unlike recordedVirtualSet, this flag is carried by toJSON, fromJSON and the parcel.
     */
    private void markRecordedVirtual() {
        recordedVirtual = true;
    }

    private boolean isPausedRequestAd() {
        return pausedRequestAd;
    }

    private String getPositionName() {
        return positionName;
    }

    /**
     * Non-zero only after setStreamId or a parcel copy of a non-zero value.
     */
    private long getStreamId() {
        return streamId;
    }

    private int getSkipTipStyle() {
        return skipTipStyle;
    }

    private int getJumpModeType() {
        return jumpModeType;
    }

    private String getJumpLightColor() {
        return jumpLightColor;
    }

    private int getDownloadMonitorMoment() {
        return downloadMonitorMoment;
    }

    /**
     * Sets -1, which differs from the 0 fromJSON gives when "downloadMonitorMoment" is missing, so
     * cleared and absent stay distinguishable.
     */
    private void clearDownloadMonitorMoment() {
        downloadMonitorMoment = -1;
    }

    private int getDownloadProgressBarClickType() {
        return downloadProgressBarClickType;
    }

    private int getInteractAdType() {
        return interactAdType;
    }

    private int getInteractAdNeedPopup() {
        return interactAdNeedPopup;
    }

    private String getInteractAdPopupDpText() {
        return interactAdPopupDpText;
    }

    private String getInteractAdPopupText() {
        return interactAdPopupText;
    }

    private String getUserShowReportExt() {
        return userShowReportExt;
    }

    /**
     * True unless setValid or a parcel copy of a false value changed it; fromJSON does not touch
     * it.
     */
    private boolean isValid() {
        return valid;
    }

    private int getPositionId() {
        return positionId;
    }

    private String getSlotId() {
        return slotId;
    }

    private String getSlotShowReportExt() {
        return slotShowReportExt;
    }

    private int getPlanId() {
        return planId;
    }

    /**
     * Overwrites adId with a fixed value. getAdid, toString and toJSON's "adid" then all report
     * that value, e.g. toString gives "[90(10,abc)]" for adType 10 and dspPositionId "abc".
     */
    private void setPresetAdId() {
        adId = 90;
    }

    private String getName() {
        return name;
    }

    private String getDescription() {
        return description;
    }

    private int getLoadingShowTime() {
        return loadingShowTime;
    }

    private String getLink() {
        return link;
    }

    /**
     * Returns the same field as getLink; fromJSON fills that one field from either "link" or
     * "linkUrl".
     */
    private String getLinkUrl() {
        return link;
    }

    private String getCover() {
        return cover;
    }

    private String getLogo() {
        return logo;
    }

    private String getSoundUrl() {
        return soundUrl;
    }

    private String getThirdStatUrl() {
        return thirdStatUrl;
    }

    private int getVolume() {
        return volume;
    }

    private int getInteractiveType() {
        return interactiveType;
    }

    private int getSoundType() {
        return soundType;
    }

    private boolean isAutoNotifyInstall() {
        return autoNotifyInstall;
    }

    private boolean isShareFlag() {
        return shareFlag;
    }

    private ShareData getShareData() {
        return shareData;
    }

    private boolean isDuringPlay() {
        return duringPlay;
    }

    private int getAdType() {
        return adType;
    }

    /**
     * The String setters store the given reference; passing null makes toJSON omit the
     * corresponding key.
     */
    private void setClickTitle(String clickTitle) {
        this.clickTitle = clickTitle;
    }

    private void setDpRealLink(String dpRealLink) {
        this.dpRealLink = dpRealLink;
    }

    private void setFloatingLayerGuideCopy(String floatingLayerGuideCopy) {
        this.floatingLayerGuideCopy = floatingLayerGuideCopy;
    }

    private void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    private void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    private void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    private void setFixedFrameDiagramLink(String fixedFrameDiagramLink) {
        this.fixedFrameDiagramLink = fixedFrameDiagramLink;
    }

    private void setCopywriting(String copywriting) {
        this.copywriting = copywriting;
    }

    private void setVipPaymentLink(String vipPaymentLink) {
        this.vipPaymentLink = vipPaymentLink;
    }

    private void setFrameCover(String frameCover) {
        this.frameCover = frameCover;
    }

    private void setGiantVideoCover(String giantVideoCover) {
        this.giantVideoCover = giantVideoCover;
    }

    private void setGiantCover(String giantCover) {
        this.giantCover = giantCover;
    }

    /**
     * dspPositionId is the third part of the toString text, so this changes how the ad is printed.
     */
    private void setDspPositionId(String dspPositionId) {
        this.dspPositionId = dspPositionId;
    }

    private void setSponsorCover(String sponsorCover) {
        this.sponsorCover = sponsorCover;
    }

    private void setSponsorColor(String sponsorColor) {
        this.sponsorColor = sponsorColor;
    }

    private void setBannerCover(String bannerCover) {
        this.bannerCover = bannerCover;
    }

    private void setTouchCover(String touchCover) {
        this.touchCover = touchCover;
    }

    private void setCommonReportMap(String commonReportMap) {
        this.commonReportMap = commonReportMap;
    }

    private void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    private void setMaterialProvideSource(String materialProvideSource) {
        this.materialProvideSource = materialProvideSource;
    }

    private void setGestureCode(String gestureCode) {
        this.gestureCode = gestureCode;
    }

    private void setGestureColor(String gestureColor) {
        this.gestureColor = gestureColor;
    }

    private void setGestureCopywriting(String gestureCopywriting) {
        this.gestureCopywriting = gestureCopywriting;
    }

    private void setGestureInstructions(String gestureInstructions) {
        this.gestureInstructions = gestureInstructions;
    }

    private void setWxMiniProgramId(String wxMiniProgramId) {
        this.wxMiniProgramId = wxMiniProgramId;
    }

    private void setButtonIconUrl(String buttonIconUrl) {
        this.buttonIconUrl = buttonIconUrl;
    }

    /**
     * clientIp is the second value in the parcel layout and goes to JSON as "clientIp".
     */
    private void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    private void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    private void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    private void setAppDeveloper(String appDeveloper) {
        this.appDeveloper = appDeveloper;
    }

    private void setAppPrivacyPolicy(String appPrivacyPolicy) {
        this.appPrivacyPolicy = appPrivacyPolicy;
    }

    /**
     * extraInfo is carried only by the parcel, so a value set here does not appear in toJSON
     * output.
     */
    private void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    private void setSlotAdm(String slotAdm) {
        this.slotAdm = slotAdm;
    }

    private void setHightingPicUrl(String hightingPicUrl) {
        this.hightingPicUrl = hightingPicUrl;
    }

    private void setHightingCover(String hightingCover) {
        this.hightingCover = hightingCover;
    }

    private void setSoundTipsUrl(String soundTipsUrl) {
        this.soundTipsUrl = soundTipsUrl;
    }

    private void setDownloadAppLogo(String downloadAppLogo) {
        this.downloadAppLogo = downloadAppLogo;
    }

    private void setDownloadAppName(String downloadAppName) {
        this.downloadAppName = downloadAppName;
    }

    private void setAdJumpText(String adJumpText) {
        this.adJumpText = adJumpText;
    }

    private void setDazzleType(String dazzleType) {
        this.dazzleType = dazzleType;
    }

    private void setDazzleCover1(String dazzleCover1) {
        this.dazzleCover1 = dazzleCover1;
    }

    private void setDazzleCover2(String dazzleCover2) {
        this.dazzleCover2 = dazzleCover2;
    }

    private void setDazzleCover3(String dazzleCover3) {
        this.dazzleCover3 = dazzleCover3;
    }

    private void setButtonCover(String buttonCover) {
        this.buttonCover = buttonCover;
    }

    private void setBoxCover(String boxCover) {
        this.boxCover = boxCover;
    }

    private void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    private void setDownloadAppDesc(String downloadAppDesc) {
        this.downloadAppDesc = downloadAppDesc;
    }

    private void setVideoFirstFrame(String videoFirstFrame) {
        this.videoFirstFrame = videoFirstFrame;
    }

    private void setTouchText(String touchText) {
        this.touchText = touchText;
    }

    private void setPopupId(String popupId) {
        this.popupId = popupId;
    }

    /**
     * Parses decimal text into positionId: "12" gives 12 and "-1" gives -1, which makes
     * getShowTimeText return an empty string. Null returns at once, and text such as "abc" or
     * "99999999999" throws NumberFormatException, which is caught and printed, leaving positionId
     * unchanged.
     */
    private void parsePositionId(String positionIdText) {
        if (positionIdText == null) {
            return;
        }
        try {
            positionId = Integer.parseInt(positionIdText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHomeRank(String homeRank) {
        this.homeRank = homeRank;
    }

    private void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    private void setJumpLightColor(String jumpLightColor) {
        this.jumpLightColor = jumpLightColor;
    }

    private void setInteractAdPopupDpText(String interactAdPopupDpText) {
        this.interactAdPopupDpText = interactAdPopupDpText;
    }

    private void setInteractAdPopupText(String interactAdPopupText) {
        this.interactAdPopupText = interactAdPopupText;
    }

    private void setAdUserType(String adUserType) {
        this.adUserType = adUserType;
    }

    private void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    private void setShakeMaskColor(String shakeMaskColor) {
        this.shakeMaskColor = shakeMaskColor;
    }

    private void setUserShowReportExt(String userShowReportExt) {
        this.userShowReportExt = userShowReportExt;
    }

    private void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    /**
     * slotShowReportExt goes to both JSON and the parcel, next to slotId in the layout.
     */
    private void setSlotShowReportExt(String slotShowReportExt) {
        this.slotShowReportExt = slotShowReportExt;
    }

    private void setName(String name) {
        this.name = name;
    }

    private void setDescription(String description) {
        this.description = description;
    }

    private void setLink(String link) {
        this.link = link;
    }

    private void setCover(String cover) {
        this.cover = cover;
    }

    private void setLogo(String logo) {
        this.logo = logo;
    }

    private void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    private void setThirdStatUrl(String thirdStatUrl) {
        this.thirdStatUrl = thirdStatUrl;
    }

    /**
     * realLink is read from and written to the "realLink" key, separate from dpRealLink.
     */
    private void setRealLink(String realLink) {
        this.realLink = realLink;
    }

    private void setRecSrc(String recSrc) {
        this.recSrc = recSrc;
    }

    private void setRecTrack(String recTrack) {
        this.recTrack = recTrack;
    }

    private void setAdMark(String adMark) {
        this.adMark = adMark;
    }

    private void setScheme(String scheme) {
        this.scheme = scheme;
    }

    private void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    private void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    private void setBgCover(String bgCover) {
        this.bgCover = bgCover;
    }

    private void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    private void setSubCover(String subCover) {
        this.subCover = subCover;
    }

    private void setSubName(String subName) {
        this.subName = subName;
    }

    private void setDynamicImage(String dynamicImage) {
        this.dynamicImage = dynamicImage;
    }

    private void setAdpr(String adpr) {
        this.adpr = adpr;
    }

    private void setBucketIds(String bucketIds) {
        this.bucketIds = bucketIds;
    }

    private void setAdBucketIds(String adBucketIds) {
        this.adBucketIds = adBucketIds;
    }

    private void setRenderWidth(int renderWidth) {
        this.renderWidth = renderWidth;
    }

    /**
     * renderWidth and renderHeight are plain ints with no range checks here; zero or negative
     * values pass through JSON and the parcel unchanged.
     */
    private void setRenderHeight(int renderHeight) {
        this.renderHeight = renderHeight;
    }

    private void setExemptionUserType(int exemptionUserType) {
        this.exemptionUserType = exemptionUserType;
    }

    private void setStrongType(int strongType) {
        this.strongType = strongType;
    }

    private void setIncreaseFreeTime(int increaseFreeTime) {
        this.increaseFreeTime = increaseFreeTime;
    }

    private void setForwardVideoTime(int forwardVideoTime) {
        this.forwardVideoTime = forwardVideoTime;
    }

    private void setForwardType(int forwardType) {
        this.forwardType = forwardType;
    }

    private void setNeedShowJumpText(int needShowJumpText) {
        this.needShowJumpText = needShowJumpText;
    }

    private void setClickableAreaType(int clickableAreaType) {
        this.clickableAreaType = clickableAreaType;
    }

    private void setChainTouchId(int chainTouchId) {
        this.chainTouchId = chainTouchId;
    }

    private void setDownloadPopupStyle(int downloadPopupStyle) {
        this.downloadPopupStyle = downloadPopupStyle;
    }

    private void setAdDownloaderType(int adDownloaderType) {
        this.adDownloaderType = adDownloaderType;
    }

    private void setAroundSkipTouchType(int aroundSkipTouchType) {
        this.aroundSkipTouchType = aroundSkipTouchType;
    }

    /**
     * curAdIndex is stored as given; JSON and the parcel carry it as an int.
     */
    private void setCurAdIndex(int curAdIndex) {
        this.curAdIndex = curAdIndex;
    }

    private void setSkipTipStyle(int skipTipStyle) {
        this.skipTipStyle = skipTipStyle;
    }

    private void setJumpModeType(int jumpModeType) {
        this.jumpModeType = jumpModeType;
    }

    private void setDownloadProgressBarClickType(int downloadProgressBarClickType) {
        this.downloadProgressBarClickType = downloadProgressBarClickType;
    }

    private void setInteractAdType(int interactAdType) {
        this.interactAdType = interactAdType;
    }

    private void setInteractAdNeedPopup(int interactAdNeedPopup) {
        this.interactAdNeedPopup = interactAdNeedPopup;
    }

    private void setDownloadPopUpClickArea(int downloadPopUpClickArea) {
        this.downloadPopUpClickArea = downloadPopUpClickArea;
    }

    private void setClickJumpType(int clickJumpType) {
        this.clickJumpType = clickJumpType;
    }

    private void setDpRetrySecond(int dpRetrySecond) {
        this.dpRetrySecond = dpRetrySecond;
    }

    private void setNonFullScreenStyleAdaptType(int nonFullScreenStyleAdaptType) {
        this.nonFullScreenStyleAdaptType = nonFullScreenStyleAdaptType;
    }

    /**
     * Setting -1 makes getShowTimeText return an empty string; any other value is printed as a
     * number.
     */
    private void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    private void setPlanId(int planId) {
        this.planId = planId;
    }

    private void setLoadingShowTime(int loadingShowTime) {
        this.loadingShowTime = loadingShowTime;
    }

    private void setClickType(int clickType) {
        this.clickType = clickType;
    }

    private void setVolume(int volume) {
        this.volume = volume;
    }

    private void setInteractiveType(int interactiveType) {
        this.interactiveType = interactiveType;
    }

    private void setSoundType(int soundType) {
        this.soundType = soundType;
    }

    private void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    private void setInternal(int internal) {
        this.internal = internal;
    }

    private void setOpenlinkType(int openlinkType) {
        this.openlinkType = openlinkType;
    }

    private void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    private void setCmpType(int cmpType) {
        this.cmpType = cmpType;
    }

    private void setSkipAdTipAppearTime(int skipAdTipAppearTime) {
        this.skipAdTipAppearTime = skipAdTipAppearTime;
    }

    private void setAdShowTime(int adShowTime) {
        this.adShowTime = adShowTime;
    }

    private void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    private void setGiantVolume(int giantVolume) {
        this.giantVolume = giantVolume;
    }

    private void setChargeTime(int chargeTime) {
        this.chargeTime = chargeTime;
    }

    private void setCloseStyle(int closeStyle) {
        this.closeStyle = closeStyle;
    }

    private void setColumnSequence(int columnSequence) {
        this.columnSequence = columnSequence;
    }

    /**
     * Replaces the 500 default; later fromJSON calls reset it to 500 when the key is missing.
     */
    private void setShowDelayMs(int showDelayMs) {
        this.showDelayMs = showDelayMs;
    }

    private void setInScreenSource(int inScreenSource) {
        this.inScreenSource = inScreenSource;
    }

    private void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    private void setDisplayAnimation(int displayAnimation) {
        this.displayAnimation = displayAnimation;
    }

    private void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    private void setIconAnimation(int iconAnimation) {
        this.iconAnimation = iconAnimation;
    }

    private void setExternalType(int externalType) {
        this.externalType = externalType;
    }

    private void setShouldXmClick(boolean shouldXmClick) {
        this.shouldXmClick = shouldXmClick;
    }

    private void setShouldRealLink(boolean shouldRealLink) {
        this.shouldRealLink = shouldRealLink;
    }

    private void setSlotRealBid(boolean slotRealBid) {
        this.slotRealBid = slotRealBid;
    }

    /**
     * valid travels only through the parcel, so a value set here is lost in a JSON copy.
     */
    private void setValid(boolean valid) {
        this.valid = valid;
    }

    private void setAutoNotifyInstall(boolean autoNotifyInstall) {
        this.autoNotifyInstall = autoNotifyInstall;
    }

    private void setShareFlag(boolean shareFlag) {
        this.shareFlag = shareFlag;
    }

    private void setDuringPlay(boolean duringPlay) {
        this.duringPlay = duringPlay;
    }

    private void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    private void setXmul(boolean xmul) {
        this.xmul = xmul;
    }

    private void setLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    private void setThirdShowStatUrls(List<String> thirdShowStatUrls) {
        this.thirdShowStatUrls = thirdShowStatUrls;
    }

    private void setThirdClickStatUrls(List<String> thirdClickStatUrls) {
        this.thirdClickStatUrls = thirdClickStatUrls;
    }

    private void setTrueExposure(boolean trueExposure) {
        this.trueExposure = trueExposure;
    }

    private void setClickReportFlag(boolean clickReportFlag) {
        this.clickReportFlag = clickReportFlag;
    }

    private void setCache(boolean cache) {
        this.cache = cache;
    }

    private void setPlayFollowHeaderHint(boolean playFollowHeaderHint) {
        this.playFollowHeaderHint = playFollowHeaderHint;
    }

    private void setEffectiveExposure(boolean effectiveExposure) {
        this.effectiveExposure = effectiveExposure;
    }

    private void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    private void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    private void setShowTokenEnable(boolean showTokenEnable) {
        this.showTokenEnable = showTokenEnable;
    }

    private void setClickTokenEnable(boolean clickTokenEnable) {
        this.clickTokenEnable = clickTokenEnable;
    }

    private void setStrongReminder(boolean strongReminder) {
        this.strongReminder = strongReminder;
    }

    private void setNeedRender(boolean needRender) {
        this.needRender = needRender;
    }

    /**
     * One of the few fields that reaches the parcel but not JSON, so this setter and
     * readFromParcel are the only ways to fill it.
     */
    private void setForwardEnabled(boolean forwardEnabled) {
        this.forwardEnabled = forwardEnabled;
    }

    private void setNeedDownloadProgressBar(boolean needDownloadProgressBar) {
        this.needDownloadProgressBar = needDownloadProgressBar;
    }

    /**
     * Writes the isBox field, which toJSON and fromJSON exchange under the key "isBox".
     */
    private void setBox(boolean isBox) {
        this.isBox = isBox;
    }

    private void setShowProcessButton(boolean showProcessButton) {
        this.showProcessButton = showProcessButton;
    }

    private void setContinuePlay(boolean continuePlay) {
        this.continuePlay = continuePlay;
    }

    private void setPausedRequestAd(boolean pausedRequestAd) {
        this.pausedRequestAd = pausedRequestAd;
    }

    private void setEnableDownloadPopUp(boolean enableDownloadPopUp) {
        this.enableDownloadPopUp = enableDownloadPopUp;
    }

    /**
     * Passing null makes toJSON leave out "shareData" and the parcel write a null marker, which
     * reads back as null.
     */
    private void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    private void setClickTokens(List<String> clickTokens) {
        this.clickTokens = clickTokens;
    }

    private void setMorePics(List<String> morePics) {
        this.morePics = morePics;
    }

    private void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    private void setShowUrls(List<String> showUrls) {
        this.showUrls = showUrls;
    }

    /**
     * Stored under the capitalised JSON key "LoadedUrls" by toJSON.
     */
    private void setLoadedUrls(List<String> loadedUrls) {
        this.loadedUrls = loadedUrls;
    }

    private void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    private void setWordOfMouth(boolean wordOfMouth) {
        this.wordOfMouth = wordOfMouth;
    }

    /**
     * The list is stored by reference; the parcel rebuilds it with CarouselAd.CREATOR and toJSON
     * converts it with toJsonArray.
     */
    private void setBootUps(List<CarouselAd> bootUps) {
        this.bootUps = bootUps;
    }

    private void setTags(List<String> tags) {
        this.tags = tags;
    }

    private void setCarouselTipsList(List<PromotionInfo> carouselTipsList) {
        this.carouselTipsList = carouselTipsList;
    }

    private void setAppPermissions(List<PermissionInfo> appPermissions) {
        this.appPermissions = appPermissions;
    }

    private void setThirdDpArouseUrl(List<String> thirdDpArouseUrl) {
        this.thirdDpArouseUrl = thirdDpArouseUrl;
    }

    private void setThirdDpArouseFailUrl(List<String> thirdDpArouseFailUrl) {
        this.thirdDpArouseFailUrl = thirdDpArouseFailUrl;
    }

    private void setBusinessExtraInfo(AlbumAdInfo businessExtraInfo) {
        this.businessExtraInfo = businessExtraInfo;
    }

    private void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    private void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    private void setGestureStartMs(long gestureStartMs) {
        this.gestureStartMs = gestureStartMs;
    }

    private void setLandingPageResId(long landingPageResId) {
        this.landingPageResId = landingPageResId;
    }

    /**
     * streamId reaches only the parcel; toJSON has no key for it.
     */
    private void setStreamId(long streamId) {
        this.streamId = streamId;
    }

    private void setShowTokens(List<String> showTokens) {
        this.showTokens = showTokens;
    }

    private void setAroundSkipSize(DisplayMargin aroundSkipSize) {
        this.aroundSkipSize = aroundSkipSize;
    }

    private void setAroundTouchSize(DisplayMargin aroundTouchSize) {
        this.aroundTouchSize = aroundTouchSize;
    }

    /**
     * An empty map set here becomes null after a parcel copy, because the reader leaves the field
     * unset for a count of 0.
     */
    private void setAppendedCovers(Map<String, String> appendedCovers) {
        this.appendedCovers = appendedCovers;
    }

    private void setAnchorTimeRange(PlayStatus anchorTimeRange) {
        this.anchorTimeRange = anchorTimeRange;
    }

    private void setCouponInfo(ValidityRule couponInfo) {
        this.couponInfo = couponInfo;
    }

    /**
     * A NaN or infinite value is kept in memory and in the parcel but left out of toJSON output.
     */
    private void setDazzleStartTime(double dazzleStartTime) {
        this.dazzleStartTime = dazzleStartTime;
    }

    /**
     * skipSize is written first of the three DisplayMargin values in the parcel layout.
     */
    private void setSkipSize(DisplayMargin skipSize) {
        this.skipSize = skipSize;
    }

    /**
     * webVideoModel is written to JSON only when non-null, and the parcel records null with a
     * marker.
     */
    private void setWebVideoModel(VideoInfo webVideoModel) {
        this.webVideoModel = webVideoModel;
    }
}
