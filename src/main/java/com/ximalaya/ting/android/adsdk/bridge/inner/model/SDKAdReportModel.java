/*
 * Holds the values for one ad report in a flat, mutable object. The object can be filled through
 * the nested Builder or through the public setters, and it travels between components as an
 * Android Parcelable. Builder methods only store values, and build() hands the builder to the
 * protected constructor, which copies the builder's fields in through the setters. Four int fields
 * are copied only when the builder holds a non-negative value. writeToParcel and readFromParcel
 * must walk the parceled fields in exactly the same order with matching write and read calls.
 * CREATOR rebuilds an instance by calling the no-arg constructor and then readFromParcel.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Every field has a public setter, so a built instance can still be changed before it is parceled.
 * Setters and the constructor store arrays, maps and the nested model by reference, with no
 * defensive copies.
 */
public class SDKAdReportModel implements Parcelable {
    /**
     * logType and positionName are the two values the Builder constructor takes up front. They are
     * the first two values written to and read from the parcel.
     */
    private String logType;
    private String positionName;
    private int categoryId;
    private int subcategoryId;
    /**
     * The array is held by reference through setKeywordId, the Builder and getKeywordId. A caller
     * that changes the array after handing it over changes this model's contents too.
     */
    private int[] keywordId;
    private int showPlace;
    private int showType;
    private int frames;
    private int position;
    private int sourceType;
    /**
     * Boxed so it can be null as a distinct "not set" state. It goes through writeValue/readValue
     * rather than writeInt, so null survives the parcel round trip.
     */
    private Integer isDisplayedInScreen;
    /**
     * Defaults to -1 here and also in the Builder. The constructor copies the builder value
     * without a guard, so a model built without albumId(...) still reads -1.
     */
    private long albumId = -1;
    private boolean productManagerStyle;
    private int sourcePage;
    private String sourceId;
    private String sourceName;
    private String realUrl;
    /**
     * The Builder has no field for this value, so a model from build() keeps 0 here until setAdid
     * is called or the value arrives through readFromParcel.
     */
    private long adid;
    private String type;
    private long broadcastId;
    private boolean ignoreTarget;
    private long closeTime;
    private long clickTime;
    /**
     * Nullable like the other Integer fields. It is parceled with writeValue so a null order stays
     * null on the other side.
     */
    private Integer bootUpOrder;
    private String disappearType;

    /**
     * Nullable Integer, copied straight from the builder and parceled with writeValue/readValue
     * like isDisplayedInScreen and bootUpOrder.
     */
    private Integer completeType;
    private String dropDownStage;
    /**
     * adDuration and breakPoint are always set together by Builder.adDurationAndBreakPoint, so a
     * builder caller cannot supply one without the other.
     */
    private int adDuration;
    private int breakPoint;
    /**
     * posX and posY are filled in one call by Builder.xy. They are exposed as getX/getY and
     * setX/setY rather than under their field names.
     */
    private float posX;
    private float posY;

    /**
     * -1 acts as the unset value. The constructor only overwrites it when the builder holds a
     * value of 0 or more. For example, recordType(-5) on the builder still leaves -1 here, while
     * recordType(0) stores 0.
     */
    private int recordType = -1;
    private boolean skip;
    private boolean effectiveExposure;
    private boolean onlyClickRecord;
    private String adPositionId;
    /**
     * sequence and rank default to 0 in this class but to -1 in the Builder, and the constructor
     * copies them unconditionally. A model from build() therefore holds -1 unless sequence(...) or
     * rank(...) was called.
     */
    private int sequence;
    private int rank;
    private String prompt;
    private String promptTip;
    private String promptPopup;
    private String skipAd;
    private String skipTime;
    private String promptSuc;
    private String promptPlay;
    private String promptObType;
    private String promptShowType;
    private String sdkType;
    private String dspPositionId;
    private String adNum;
    private String unlockTimes;
    private int appShadow;
    private String uid;
    private String albumIdUseStr;
    private String trackId;
    private String adPlayVersion;
    /**
     * Parceled with writeParcelable/readParcelable, so it is restored through its own Parcelable
     * support and AdDownUpPositionModel's class loader.
     */
    private AdDownUpPositionModel adDownUpPositionModel;
    private String showStyle;
    private String benefitTip;
    private int benefitType;
    private int strongType;
    private String clickRecordType;
    private String obType;
    private boolean onlyGotoClickNoRecord;
    private String adItemId;
    private String appId;
    private String responseId;
    private String positionId;
    private String adSource;
    private String buttonValue;
    private String goodId;
    private String sdkFail;
    private String increaseFreeTime;
    private String forwardVideoTime;
    private String gameId;
    private String adIds;
    private String playFinish;
    /**
     * Shares the -1 guard with recordType. A negative builder value leaves -1, and a value such as
     * 2 replaces it.
     */
    private int playMode = -1;
    private String adUserType;
    /**
     * Unlike most boolean fields, which go into the parcel as a byte, this one and xmClick and
     * visibleParty are written as an int. The reader must use readInt for them to keep the stream
     * aligned.
     */
    private boolean adIdIsNegative;
    /**
     * Both failure fields start at -1 and are only replaced when the builder's value is
     * non-negative. A builder that never called failAdid or failedShowStyle leaves both at -1.
     */
    private int failedShowStyle = -1;
    private int failedAdId = -1;

    private String copywriting;
    private boolean prompted;
    private int loadingGiantStatus;
    private String sponsorStyle;
    /**
     * Nullable display duration, copied as-is from the builder and parceled with writeValue so
     * null is kept.
     */
    private Integer showTimeMs;
    private long requestTime;
    private boolean xmClick;
    private long recordTime;
    /**
     * Set through visibleParty(boolean) rather than a set-prefixed setter. It is read back with
     * isVisibleParty.
     */
    private boolean visibleParty;

    /**
     * Both maps are stored by reference and parceled with writeMap. On the receiving side they are
     * rebuilt by readHashMap, so they come back as HashMap instances whatever Map type the sender
     * used.
     */
    private Map<String, String> clickCommonReportParams;
    private Map<String, String> showCommonReportParams;


    public final AdDownUpPositionModel getAdDownUpPositionModel() {
        return adDownUpPositionModel;
    }

    public final int getAdDuration() {
        return adDuration;
    }

    public final String getAdIds() {
        return adIds;
    }

    public final String getAdItemId() {
        return adItemId;
    }

    public final String getAdNum() {
        return adNum;
    }

    public final String getAdPlayVersion() {
        return adPlayVersion;
    }

    public final String getAdPositionId() {
        return adPositionId;
    }

    public final String getAdSource() {
        return adSource;
    }

    public final String getAdUserType() {
        return adUserType;
    }

    public final long getAdid() {
        return adid;
    }

    public final long getAlbumId() {
        return albumId;
    }

    public final String getAlbumIdUseStr() {
        return albumIdUseStr;
    }

    public final String getAppId() {
        return appId;
    }

    public final int getAppShadow() {
        return appShadow;
    }

    public final String getBenefitTip() {
        return benefitTip;
    }

    public final int getBenefitType() {
        return benefitType;
    }

    public final Integer getBootUpOrder() {
        return bootUpOrder;
    }

    public final int getBreakPoint() {
        return breakPoint;
    }

    public final long getBroadcastId() {
        return broadcastId;
    }

    public final String getButtonValue() {
        return buttonValue;
    }

    public final int getCategoryId() {
        return categoryId;
    }

    /**
     * Not final, unlike most accessors here, so a subclass may override it. It returns the stored
     * map itself, so edits by the caller change this model.
     */
    public Map<String, String> getClickCommonReportParams() {
        return clickCommonReportParams;
    }

    public final String getClickRecordType() {
        return clickRecordType;
    }

    public final long getClickTime() {
        return clickTime;
    }

    public final long getCloseTime() {
        return closeTime;
    }

    public final Integer getCompleteType() {
        return completeType;
    }

    public final String getCopywriting() {
        return copywriting;
    }

    public final String getDisappearType() {
        return disappearType;
    }

    public final String getDropDownStage() {
        return dropDownStage;
    }

    public final String getDspPositionId() {
        return dspPositionId;
    }

    public final int getFailedAdId() {
        return failedAdId;
    }

    public final int getFailedShowStyle() {
        return failedShowStyle;
    }

    public final String getForwardVideoTime() {
        return forwardVideoTime;
    }

    public final int getFrames() {
        return frames;
    }

    public final String getGameId() {
        return gameId;
    }

    public final String getGoodId() {
        return goodId;
    }

    public final String getIncreaseFreeTime() {
        return increaseFreeTime;
    }

    public final Integer getIsDisplayedInScreen() {
        return isDisplayedInScreen;
    }

    /**
     * Returns the stored array, not a copy. It may be null when neither the builder nor a setter
     * supplied one, or when the parcel carried none.
     */
    public final int[] getKeywordId() {
        return keywordId;
    }

    public final int getLoadingGiantStatus() {
        return loadingGiantStatus;
    }

    public final String getLogType() {
        return logType;
    }

    public final String getObType() {
        return obType;
    }

    public final String getPlayFinish() {
        return playFinish;
    }

    /**
     * Returns -1 when no non-negative play mode reached the model, because the constructor skips
     * negative builder values.
     */
    public final int getPlayMode() {
        return playMode;
    }

    public final int getPosition() {
        return position;
    }

    public final String getPositionId() {
        return positionId;
    }

    public final String getPositionName() {
        return positionName;
    }

    public final String getPrompt() {
        return prompt;
    }

    public final String getPromptObType() {
        return promptObType;
    }

    public final String getPromptPlay() {
        return promptPlay;
    }

    public final String getPromptPopup() {
        return promptPopup;
    }

    public final String getPromptShowType() {
        return promptShowType;
    }

    public final String getPromptSuc() {
        return promptSuc;
    }

    public final String getPromptTip() {
        return promptTip;
    }

    public final int getRank() {
        return rank;
    }

    public final String getRealUrl() {
        return realUrl;
    }

    public final long getRecordTime() {
        return recordTime;
    }

    /**
     * Returns -1 unless a non-negative record type came from the builder, setRecordType or the
     * parcel.
     */
    public final int getRecordType() {
        return recordType;
    }

    public final long getRequestTime() {
        return requestTime;
    }

    public final String getResponseId() {
        return responseId;
    }

    public final String getSdkFail() {
        return sdkFail;
    }

    public final String getSdkType() {
        return sdkType;
    }

    /**
     * After build() this is -1 when the builder's sequence was never set. It is 0 only for an
     * instance made with the no-arg constructor before readFromParcel runs.
     */
    public final int getSequence() {
        return sequence;
    }

    public Map<String, String> getShowCommonReportParams() {
        return showCommonReportParams;
    }

    public final int getShowPlace() {
        return showPlace;
    }

    /**
     * Reads showSource, a field declared further down the class, next to the no-arg constructor.
     */
    public final String getShowSource() {
        return showSource;
    }

    public final String getShowStyle() {
        return showStyle;
    }

    public final Integer getShowTimeMs() {
        return showTimeMs;
    }

    public final int getShowType() {
        return showType;
    }

    public final String getSkipAd() {
        return skipAd;
    }

    public final String getSkipTime() {
        return skipTime;
    }

    public final String getSourceId() {
        return sourceId;
    }

    public final String getSourceName() {
        return sourceName;
    }

    public final int getSourcePage() {
        return sourcePage;
    }

    public final int getSourceType() {
        return sourceType;
    }

    public final String getSponsorStyle() {
        return sponsorStyle;
    }

    public final int getStrongType() {
        return strongType;
    }

    public final int getSubcategoryId() {
        return subcategoryId;
    }

    public final String getTrackId() {
        return trackId;
    }

    public final String getType() {
        return type;
    }

    public final String getUid() {
        return uid;
    }

    public final String getUnlockTimes() {
        return unlockTimes;
    }

    /**
     * getX and getY expose posX and posY. They are the read side of Builder.xy(posX, posY).
     */
    public final float getX() {
        return posX;
    }

    public final float getY() {
        return posY;
    }

    public final boolean isAdIdIsNegative() {
        return adIdIsNegative;
    }

    public final boolean isEffectiveExposure() {
        return effectiveExposure;
    }

    public final boolean isIgnoreTarget() {
        return ignoreTarget;
    }

    public final boolean isOnlyClickRecord() {
        return onlyClickRecord;
    }

    public final boolean isOnlyGotoClickNoRecord() {
        return onlyGotoClickNoRecord;
    }

    public final boolean isProductManagerStyle() {
        return productManagerStyle;
    }

    public final boolean isPrompted() {
        return prompted;
    }

    public final boolean isSkip() {
        return skip;
    }

    public final boolean isXmClick() {
        return xmClick;
    }

    /**
     * Returns 0 because no field here needs special parcel handling such as a file descriptor.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    public final void setAdDownUpPositionModel(AdDownUpPositionModel adDownUpPositionModel) {
        this.adDownUpPositionModel = adDownUpPositionModel;
    }

    public final void setAdDuration(int adDuration) {
        this.adDuration = adDuration;
    }

    public final void setAdIdIsNegative(boolean adIdIsNegative) {
        this.adIdIsNegative = adIdIsNegative;
    }

    public final void setAdIds(String adIds) {
        this.adIds = adIds;
    }

    public final void setAdItemId(String adItemId) {
        this.adItemId = adItemId;
    }

    public final void setAdNum(String adNum) {
        this.adNum = adNum;
    }

    public final void setAdPlayVersion(String adPlayVersion) {
        this.adPlayVersion = adPlayVersion;
    }

    public final void setAdPositionId(String adPositionId) {
        this.adPositionId = adPositionId;
    }

    public final void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public final void setAdUserType(String adUserType) {
        this.adUserType = adUserType;
    }

    public final void setAdid(long adid) {
        this.adid = adid;
    }

    public final void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public final void setAlbumIdUseStr(String albumIdUseStr) {
        this.albumIdUseStr = albumIdUseStr;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    public final void setAppShadow(int appShadow) {
        this.appShadow = appShadow;
    }

    public final void setBenefitTip(String benefitTip) {
        this.benefitTip = benefitTip;
    }

    public final void setBenefitType(int benefitType) {
        this.benefitType = benefitType;
    }

    public final void setBootUpOrder(Integer bootUpOrder) {
        this.bootUpOrder = bootUpOrder;
    }

    public final void setBreakPoint(int breakPoint) {
        this.breakPoint = breakPoint;
    }

    public final void setBroadcastId(long broadcastId) {
        this.broadcastId = broadcastId;
    }

    public final void setButtonValue(String buttonValue) {
        this.buttonValue = buttonValue;
    }

    public final void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setClickCommonReportParams(Map<String, String> clickCommonReportParams) {
        this.clickCommonReportParams = clickCommonReportParams;
    }

    public final void setClickRecordType(String clickRecordType) {
        this.clickRecordType = clickRecordType;
    }

    public final void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public final void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

    public final void setCompleteType(Integer completeType) {
        this.completeType = completeType;
    }

    public final void setCopywriting(String copywriting) {
        this.copywriting = copywriting;
    }

    public final void setDisappearType(String disappearType) {
        this.disappearType = disappearType;
    }

    public final void setDropDownStage(String dropDownStage) {
        this.dropDownStage = dropDownStage;
    }

    public final void setDspPositionId(String dspPositionId) {
        this.dspPositionId = dspPositionId;
    }

    public final void setEffectiveExposure(boolean effectiveExposure) {
        this.effectiveExposure = effectiveExposure;
    }

    public final void setFailedAdId(int failedAdId) {
        this.failedAdId = failedAdId;
    }

    public final void setFailedShowStyle(int failedShowStyle) {
        this.failedShowStyle = failedShowStyle;
    }

    public final void setForwardVideoTime(String forwardVideoTime) {
        this.forwardVideoTime = forwardVideoTime;
    }

    public final void setFrames(int frames) {
        this.frames = frames;
    }

    public final void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public final void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public final void setIgnoreTarget(boolean ignoreTarget) {
        this.ignoreTarget = ignoreTarget;
    }

    public final void setIncreaseFreeTime(String increaseFreeTime) {
        this.increaseFreeTime = increaseFreeTime;
    }

    public final void setIsDisplayedInScreen(Integer isDisplayedInScreen) {
        this.isDisplayedInScreen = isDisplayedInScreen;
    }

    /**
     * Stores the given array reference directly, so later writes to that array are seen by this
     * model and by writeToParcel.
     */
    public final void setKeywordId(int[] keywordId) {
        this.keywordId = keywordId;
    }

    public final void setLoadingGiantStatus(int loadingGiantStatus) {
        this.loadingGiantStatus = loadingGiantStatus;
    }

    public final void setLogType(String logType) {
        this.logType = logType;
    }

    public final void setObType(String obType) {
        this.obType = obType;
    }

    public final void setOnlyClickRecord(boolean onlyClickRecord) {
        this.onlyClickRecord = onlyClickRecord;
    }

    public final void setOnlyGotoClickNoRecord(boolean onlyGotoClickNoRecord) {
        this.onlyGotoClickNoRecord = onlyGotoClickNoRecord;
    }

    public final void setPlayFinish(String playFinish) {
        this.playFinish = playFinish;
    }

    public final void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public final void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public final void setProductManagerStyle(boolean productManagerStyle) {
        this.productManagerStyle = productManagerStyle;
    }

    public final void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public final void setPromptObType(String promptObType) {
        this.promptObType = promptObType;
    }

    public final void setPromptPlay(String promptPlay) {
        this.promptPlay = promptPlay;
    }

    public final void setPromptPopup(String promptPopup) {
        this.promptPopup = promptPopup;
    }

    public final void setPromptShowType(String promptShowType) {
        this.promptShowType = promptShowType;
    }

    public final void setPromptSuc(String promptSuc) {
        this.promptSuc = promptSuc;
    }

    public final void setPromptTip(String promptTip) {
        this.promptTip = promptTip;
    }

    public final void setPrompted(boolean prompted) {
        this.prompted = prompted;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public final void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public final void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public final void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public final void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public final void setSdkFail(String sdkFail) {
        this.sdkFail = sdkFail;
    }

    public final void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Not final, matching the other report-params accessors. It stores the map reference without
     * copying.
     */
    public void setShowCommonReportParams(Map<String, String> showCommonReportParams) {
        this.showCommonReportParams = showCommonReportParams;
    }

    public final void setShowPlace(int showPlace) {
        this.showPlace = showPlace;
    }

    public final void setShowSource(String showSource) {
        this.showSource = showSource;
    }

    public final void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }

    public final void setShowTimeMs(Integer showTimeMs) {
        this.showTimeMs = showTimeMs;
    }

    public final void setShowType(int showType) {
        this.showType = showType;
    }

    public final void setSkip(boolean skip) {
        this.skip = skip;
    }

    public final void setSkipAd(String skipAd) {
        this.skipAd = skipAd;
    }

    public final void setSkipTime(String skipTime) {
        this.skipTime = skipTime;
    }

    public final void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public final void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public final void setSourcePage(int sourcePage) {
        this.sourcePage = sourcePage;
    }

    public final void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public final void setSponsorStyle(String sponsorStyle) {
        this.sponsorStyle = sponsorStyle;
    }

    public final void setStrongType(int strongType) {
        this.strongType = strongType;
    }

    public final void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public final void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final void setUnlockTimes(String unlockTimes) {
        this.unlockTimes = unlockTimes;
    }

    /**
     * setX and setY write posX and posY one at a time, whereas the Builder sets both in one xy
     * call.
     */
    public final void setX(float posX) {
        this.posX = posX;
    }

    public final void setXmClick(boolean xmClick) {
        this.xmClick = xmClick;
    }

    public final void setY(float posY) {
        this.posY = posY;
    }

    /**
     * Copies builder state into the new model through the setters, not by direct field writes, so
     * a subclass that overrides the non-final ones (the report-params setters) sees these calls.
     * Fields the builder lacks, such as adid and sdkInnerRecord, keep their declared defaults.
     */
    protected SDKAdReportModel(Builder builder) {
        setRequestTime(builder.requestTime);
        setShowTimeMs(builder.showTimeMs);
        setDisappearType(builder.disappearType);
        setLogType(builder.logType);
        setPositionName(builder.positionName);
        setCategoryId(builder.categoryId);
        setSubcategoryId(builder.subcategoryId);
        setKeywordId(builder.keywordId);
        setShowPlace(builder.showPlace);
        setShowType(builder.showType);
        setFrames(builder.frames);
        setPosition(builder.position);
        setSourceType(builder.sourceType);
        setProductManagerStyle(builder.productManagerStyle);
        setSourcePage(builder.sourcePage);
        setSourceId(builder.sourceId);
        setIsDisplayedInScreen(builder.isDisplayedInScreen);
        setAlbumId(builder.albumId);
        setRealUrl(builder.realUrl);
        setType(builder.type);
        setBroadcastId(builder.broadcastId);
        setIgnoreTarget(builder.ignoreTarget);
        setDropDownStage(builder.dropDownStage);
        setAdDuration(builder.adDuration);
        setBreakPoint(builder.breakPoint);
        setX(builder.posX);
        setY(builder.posY);
        setCompleteType(builder.completeType);
        setClickTime(builder.clickTime);
        setCloseTime(builder.closeTime);
        setBootUpOrder(builder.bootUpOrder);
        // The guards on recordType, playMode, failedAdId and failedShowStyle keep the model's -1
        // default when the builder value is negative. For example, a builder holding -1 skips the
        // setter and the model also holds -1, while 3 is copied through.
        if (builder.recordType >= 0)
            setRecordType(builder.recordType);
        if (builder.playMode >= 0)
            setPlayMode(builder.playMode);
        if (builder.failedAdId >= 0)
            setFailedAdId(builder.failedAdId);
        if (builder.failedShowStyle >= 0)
            setFailedShowStyle(builder.failedShowStyle);

        setCopywriting(builder.copywriting);
        setLoadingGiantStatus(builder.loadingGiantStatus);
        setSponsorStyle(builder.sponsorStyle);
        setPrompted(builder.prompted);
        setSkip(builder.skip);
        setEffectiveExposure(builder.effectiveExposure);
        setOnlyClickRecord(builder.onlyClickRecord);
        setAdPositionId(builder.adPositionId);
        // Copied without a guard, so the builder's -1 default for sequence and rank reaches the
        // model.
        setSequence(builder.sequence);
        setRank(builder.rank);
        setPrompt(builder.prompt);
        setPromptTip(builder.promptTip);
        setPromptPopup(builder.promptPopup);
        setSkipAd(builder.skipAd);
        setSkipTime(builder.skipTime);
        setPromptSuc(builder.promptSuc);
        setPromptPlay(builder.promptPlay);
        setSdkType(builder.sdkType);
        setDspPositionId(builder.dspPositionId);
        setAdNum(builder.adNum);
        setUnlockTimes(builder.unlockTimes);
        setUid(builder.uid);
        setAlbumIdUseStr(builder.albumIdUseStr);
        setTrackId(builder.trackId);
        setAdPlayVersion(builder.adPlayVersion);
        setPromptObType(builder.promptObType);
        // showSource is a public field on the Builder, so it may have been assigned directly
        // rather than through showSource(...). Either way, its current value is copied here.
        setShowSource(builder.showSource);
        setSourceName(builder.sourceName);
        setPromptShowType(builder.promptShowType);
        setAdDownUpPositionModel(builder.adDownUpPositionModel);
        setShowStyle(builder.showStyle);
        setClickRecordType(builder.clickRecordType);

        setBenefitType(builder.benefitType);
        setStrongType(builder.strongType);
        setObType(builder.obType);
        setOnlyGotoClickNoRecord(builder.onlyGotoClickNoRecord);

        setAdItemId(builder.adItemId);
        setAppId(builder.appId);
        setResponseId(builder.responseId);
        setPositionId(builder.positionId);
        setAdSource(builder.adSource);

        setButtonValue(builder.buttonValue);
        setGoodId(builder.goodId);

        setSdkFail(builder.sdkFail);
        setBenefitTip(builder.benefitTip);
        setIncreaseFreeTime(builder.increaseFreeTime);
        setForwardVideoTime(builder.forwardVideoTime);
        setGameId(builder.gameId);
        setAdIds(builder.adIds);
        setAppShadow(builder.appShadow);
        setPlayFinish(builder.playFinish);
        setAdUserType(builder.adUserType);
        setAdIdIsNegative(builder.adIdIsNegative);
        setXmClick(builder.xmClick);
        setRecordTime(builder.recordTime);
        // visibleParty has no set-prefixed setter, so the constructor calls the plain-named method
        // to copy it.
        visibleParty(builder.visibleParty);
        // The maps are handed over by reference. A builder reused for a second build() gives both
        // models the same map objects.
        setClickCommonReportParams(builder.clickCommonReportParams);
        setShowCommonReportParams(builder.showCommonReportParams);
    }

    /**
     * Not supplied by the Builder and not among the values writeToParcel writes. An instance
     * rebuilt through CREATOR therefore starts at the declared default of true.
     */
    public void setSDKInnerRecord(boolean sdkInnerRecord) {
        this.sdkInnerRecord = sdkInnerRecord;
    }

    public boolean isSDKInnerRecord() {
        return sdkInnerRecord;
    }

    /**
     * Named without a set prefix but acts as the setter for visibleParty. It is the method the
     * constructor uses to copy the builder's flag.
     */
    public void visibleParty(boolean visible) {
        this.visibleParty = visible;
    }

    public boolean isVisibleParty() {
        return visibleParty;
    }

    /**
     * Defaults to true, so every instance reports true from isSDKInnerRecord until
     * setSDKInnerRecord(false) is called.
     */
    private boolean sdkInnerRecord = true;

    /**
     * A mutable fluent builder whose methods store a value and return this. Nothing is validated
     * until build(), and build() itself performs no checks. Its field defaults decide what an
     * unset value looks like in the model, for example -1 for sequence, rank and the guarded ints.
     */
    public static class Builder {
        private String logType;
        private String positionName;
        private int categoryId;
        private int subcategoryId;
        private int[] keywordId;
        private int showPlace;
        private int showType;
        private int frames;
        private int position;
        private int sourceType;
        private Integer isDisplayedInScreen;
        /**
         * -1 matches the model's own default, so album id reads -1 when unset whichever way the
         * instance was made.
         */
        private long albumId = -1;
        private boolean productManagerStyle;
        private int sourcePage;
        private String sourceId;
        private String sourceName;
        private String realUrl;
        private String type;
        private long broadcastId;
        private boolean ignoreTarget;

        private long closeTime;
        private long clickTime;
        private Integer bootUpOrder;
        private String disappearType;

        private Integer completeType;
        /**
         * dropDownStage and showSource are public, unlike the other builder fields, so callers can
         * assign them directly as well as through their fluent methods.
         */
        public String dropDownStage;
        public String showSource;
        private int adDuration;
        private int breakPoint;
        private float posX;
        private float posY;

        /**
         * -1 here means "leave the model's default". The constructor only copies this and the
         * other -1 guarded ints when they are 0 or more.
         */
        private int recordType = -1;
        private boolean skip;
        private boolean effectiveExposure;
        private boolean onlyClickRecord;
        private String adPositionId;
        /**
         * sequence and rank start at -1 and are copied without a guard, so -1 is what a built
         * model reports when they are not set.
         */
        private int sequence = -1;
        private int rank = -1;
        private String prompt;
        private String promptTip;
        private String promptPopup;
        private String skipAd;
        private String skipTime;
        private String promptSuc;
        private String promptPlay;
        private String promptObType;
        private String promptShowType;
        private String sdkType;
        private String dspPositionId;
        private String adNum;
        private String benefitTip;
        private String unlockTimes;
        private int appShadow;
        private String uid;
        private String albumIdUseStr;
        private String trackId;
        private String adPlayVersion;
        private AdDownUpPositionModel adDownUpPositionModel;
        private String showStyle;
        private String clickRecordType;

        private int benefitType;
        private int strongType;
        private String obType;
        private boolean onlyGotoClickNoRecord;

        private String adItemId;
        private String appId;
        private String responseId;
        private String positionId;
        private String adSource;

        private String buttonValue;
        private String goodId;
        private String sdkFail;
        private String increaseFreeTime;
        private String forwardVideoTime;
        private String gameId;
        private String adIds;
        private String playFinish;
        private int playMode = -1;
        private String adUserType;
        private boolean adIdIsNegative;

        private int failedShowStyle = -1;
        private int failedAdId = -1;

        private String copywriting;
        private boolean prompted;
        private int loadingGiantStatus;
        private String sponsorStyle;
        private Integer showTimeMs;
        private long requestTime;
        private boolean xmClick;
        private long recordTime;
        private boolean visibleParty;
        private Map<String, String> clickCommonReportParams;
        private Map<String, String> showCommonReportParams;


        public Builder(@NonNull String logType, @NonNull String positionName) {
            this.logType = logType;
            this.positionName = positionName;
        }

        public Builder adDownUpPositionModel(AdDownUpPositionModel adDownUpPositionModel) {
            this.adDownUpPositionModel = adDownUpPositionModel;
            return this;
        }

        /**
         * Sets duration and break point in one call. Later calls replace both values.
         */
        public Builder adDurationAndBreakPoint(int adDuration, int breakPoint) {
            this.adDuration = adDuration;
            this.breakPoint = breakPoint;
            return this;
        }

        public Builder adIdIsNegative(boolean adIdIsNegative) {
            this.adIdIsNegative = adIdIsNegative;
            return this;
        }


        public Builder adNum(String adNum) {
            this.adNum = adNum;
            return this;
        }

        public Builder adPlayVersion(String adPlayVersion) {
            this.adPlayVersion = adPlayVersion;
            return this;
        }

        public Builder adPositionId(String adPositionId) {
            this.adPositionId = adPositionId;
            return this;
        }

        public Builder adUserType(String adUserType) {
            this.adUserType = adUserType;
            return this;
        }

        public Builder albumId(long albumId) {
            this.albumId = albumId;
            return this;
        }

        public Builder benefitTip(String benefitTip) {
            this.benefitTip = benefitTip;
            return this;
        }

        public Builder albumIdUseStr(String albumIdUseStr) {
            this.albumIdUseStr = albumIdUseStr;
            return this;
        }

        public Builder bootUpOrder(Integer bootUpOrder) {
            this.bootUpOrder = bootUpOrder;
            return this;
        }

        public Builder broadcastId(long broadcastId) {
            this.broadcastId = broadcastId;
            return this;
        }

        /**
         * Creates a fresh model from the builder's current values and leaves the builder
         * unchanged. Calling it twice yields two models that share any array, map or nested model
         * references.
         */
        public SDKAdReportModel build() {
            return new SDKAdReportModel(this);
        }

        public Builder categoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public Builder clickCommonReportParams(Map<String, String> clickCommonReportParams) {
            this.clickCommonReportParams = clickCommonReportParams;
            return this;
        }

        public Builder showCommonReportParams(Map<String, String> showCommonReportParams) {
            this.showCommonReportParams = showCommonReportParams;
            return this;
        }


        public Builder clickRecordType(String clickRecordType) {
            this.clickRecordType = clickRecordType;
            return this;
        }

        public Builder clickTime(long clickTime) {
            this.clickTime = clickTime;
            return this;
        }

        public Builder closeTime(long closeTime) {
            this.closeTime = closeTime;
            return this;
        }

        public Builder completeType(Integer completeType) {
            this.completeType = completeType;
            return this;
        }

        public Builder copywriting(String copywriting) {
            this.copywriting = copywriting;
            return this;
        }

        public Builder disappearType(String disappearType) {
            this.disappearType = disappearType;
            return this;
        }

        public Builder dropDownStage(String dropDownStage) {
            this.dropDownStage = dropDownStage;
            return this;
        }

        public Builder dspPositionId(String dspPositionId) {
            this.dspPositionId = dspPositionId;
            return this;
        }

        /**
         * Stores into failedAdId. Passing a negative id leaves the built model at its -1 default
         * because of the constructor's guard.
         */
        public Builder failAdid(int adId) {
            this.failedAdId = adId;
            return this;
        }

        public Builder failedShowStyle(int failedShowStyle) {
            this.failedShowStyle = failedShowStyle;
            return this;
        }

        public Builder frames(int frames) {
            this.frames = frames;
            return this;
        }

        /**
         * The only getter on the Builder. It lets a caller inspect the show type before calling
         * build().
         */
        public int getShowType() {
            return showType;
        }

        public Builder ignoreTarget(boolean ignoreTarget) {
            this.ignoreTarget = ignoreTarget;
            return this;
        }

        public Builder isDisplayedInScreen(Integer isDisplayedInScreen) {
            this.isDisplayedInScreen = isDisplayedInScreen;
            return this;
        }

        public Builder isEffectiveExposure(boolean effectiveExposure) {
            this.effectiveExposure = effectiveExposure;
            return this;
        }

        public Builder isProductManagerStyle(boolean productManagerStyle) {
            this.productManagerStyle = productManagerStyle;
            return this;
        }

        public Builder isPrompted(boolean prompted) {
            this.prompted = prompted;
            return this;
        }

        public Builder isSkip(boolean skip) {
            this.skip = skip;
            return this;
        }

        public Builder isXmClick(boolean xmClick) {
            this.xmClick = xmClick;
            return this;
        }

        public Builder keywordId(int[] keywordId) {
            this.keywordId = keywordId;
            return this;
        }

        public Builder loadingGiantStatus(int loadingGiantStatus) {
            this.loadingGiantStatus = loadingGiantStatus;
            return this;
        }

        /**
         * Overrides the logType passed to the Builder constructor, so the last value set wins.
         */
        public Builder logType(String logType) {
            this.logType = logType;
            return this;
        }

        public Builder obType(String obType) {
            this.obType = obType;
            return this;
        }

        public Builder onlyClickRecord(boolean onlyClickRecord) {
            this.onlyClickRecord = onlyClickRecord;
            return this;
        }

        public Builder onlyGotoClickNoRecord(boolean onlyGotoClickNoRecord) {
            this.onlyGotoClickNoRecord = onlyGotoClickNoRecord;
            return this;
        }

        public Builder playFinish(String playFinish) {
            this.playFinish = playFinish;
            return this;
        }

        /**
         * A negative value here is ignored by the constructor, leaving the model's playMode at -1.
         */
        public Builder playMode(int playMode) {
            this.playMode = playMode;
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public Builder positionName(String positionName) {
            this.positionName = positionName;
            return this;
        }

        public Builder prompt(String prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder promptObType(String promptObType) {
            this.promptObType = promptObType;
            return this;
        }

        public Builder promptPlay(String promptPlay) {
            this.promptPlay = promptPlay;
            return this;
        }

        public Builder promptPopup(String promptPopup) {
            this.promptPopup = promptPopup;
            return this;
        }

        public Builder promptShowType(String promptShowType) {
            this.promptShowType = promptShowType;
            return this;
        }

        public Builder promptSuc(String promptSuc) {
            this.promptSuc = promptSuc;
            return this;
        }

        public Builder promptTip(String promptTip) {
            this.promptTip = promptTip;
            return this;
        }

        public Builder rank(int rank) {
            this.rank = rank;
            return this;
        }

        public Builder realUrl(String realUrl) {
            this.realUrl = realUrl;
            return this;
        }

        /**
         * recordTime(...) and setRecordTime(...) write the same builder field. Whichever runs last
         * decides the value copied into the model.
         */
        public Builder recordTime(long recordTime) {
            this.recordTime = recordTime;
            return this;
        }

        /**
         * Only values of 0 or more reach the model. recordType(-1) and recordType(-9) both leave
         * the model at -1.
         */
        public Builder recordType(int recordType) {
            this.recordType = recordType;
            return this;
        }

        public Builder requestTime(long requestTime) {
            this.requestTime = requestTime;
            return this;
        }

        public Builder sdkType(String sdkType) {
            this.sdkType = sdkType;
            return this;
        }

        /**
         * The value is copied unconditionally, so any int, including negatives other than -1,
         * reaches the model.
         */
        public Builder sequence(int sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder setAdIds(String adIds) {
            this.adIds = adIds;
            return this;
        }

        public Builder setAdItemId(String adItemId) {
            this.adItemId = adItemId;
            return this;
        }

        public Builder setAdSource(String adSource) {
            this.adSource = adSource;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppShadow(int appShadow) {
            this.appShadow = appShadow;
            return this;
        }

        public Builder setBenefitType(int benefitType) {
            this.benefitType = benefitType;
            return this;
        }

        public Builder setButtonValue(String buttonValue) {
            this.buttonValue = buttonValue;
            return this;
        }

        public Builder setForwardVideoTime(String forwardVideoTime) {
            this.forwardVideoTime = forwardVideoTime;
            return this;
        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setGoodId(String goodId) {
            this.goodId = goodId;
            return this;
        }

        public Builder setIncreaseFreeTime(String increaseFreeTime) {
            this.increaseFreeTime = increaseFreeTime;
            return this;
        }

        public Builder setPositionId(String positionId) {
            this.positionId = positionId;
            return this;
        }

        public Builder setRecordTime(long recordTime) {
            this.recordTime = recordTime;
            return this;
        }

        public Builder setResponseId(String responseId) {
            this.responseId = responseId;
            return this;
        }

        public Builder setSdkFail(String sdkFail) {
            this.sdkFail = sdkFail;
            return this;
        }

        public Builder setStrongType(int strongType) {
            this.strongType = strongType;
            return this;
        }

        /**
         * Fluent counterpart to assigning the public showSource field directly. Both write the
         * same builder field.
         */
        public Builder showSource(String showSource) {
            this.showSource = showSource;
            return this;
        }

        public Builder showStyle(String showStyle) {
            this.showStyle = showStyle;
            return this;
        }

        public Builder showTimeMs(Integer showTimeMs) {
            this.showTimeMs = showTimeMs;
            return this;
        }

        public Builder showType(int showType) {
            this.showType = showType;
            return this;
        }

        public Builder skipAd(String skipAd) {
            this.skipAd = skipAd;
            return this;
        }

        public Builder skipTime(String skipTime) {
            this.skipTime = skipTime;
            return this;
        }

        public Builder sourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public Builder sourceName(String sourceName) {
            this.sourceName = sourceName;
            return this;
        }

        public Builder sourcePage(int sourcePage) {
            this.sourcePage = sourcePage;
            return this;
        }

        public Builder sponsorStyle(String sponsorStyle) {
            this.sponsorStyle = sponsorStyle;
            return this;
        }

        public Builder subcategoryId(int subcategoryId) {
            this.subcategoryId = subcategoryId;
            return this;
        }

        public Builder trackId(String trackId) {
            this.trackId = trackId;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder unlockTimes(String unlockTimes) {
            this.unlockTimes = unlockTimes;
            return this;
        }

        /**
         * Copied into the model through SDKAdReportModel.visibleParty(boolean) and parceled as an
         * int.
         */
        public Builder visibleParty(boolean visibleParty) {
            this.visibleParty = visibleParty;
            return this;
        }

        /**
         * Sets both coordinates at once. They surface on the model as getX() and getY().
         */
        public Builder xy(float posX, float posY) {
            this.posX = posX;
            this.posY = posY;
            return this;
        }
    }

    /**
     * Static shortcut for new Builder(logType, positionName), letting callers chain setters
     * straight after it.
     */
    public static Builder newBuilder(@NonNull String logType, @NonNull String positionName) {
        return new Builder(logType, positionName);
    }


    /**
     * Leaves every field at its declared default. CREATOR uses it as the empty shell that
     * readFromParcel then fills.
     */
    protected SDKAdReportModel() {
    }

    /**
     * Declared here but used like the other string fields. It is written to the parcel between
     * promptObType and promptShowType.
     */
    private String showSource;



    /**
     * The write order below is the wire format. readFromParcel must read the same fields in the
     * same order with the matching primitive call, or every later field is read at the wrong
     * offset. Any new field has to be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.logType);
        dest.writeString(this.positionName);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.subcategoryId);
        // writeIntArray records the length with the elements, so createIntArray on the reading
        // side can rebuild an array of the same size.
        dest.writeIntArray(this.keywordId);
        dest.writeInt(this.showPlace);
        dest.writeInt(this.showType);
        dest.writeInt(this.frames);
        dest.writeInt(this.position);
        dest.writeInt(this.sourceType);
        // writeValue records a type tag ahead of the value, which lets a null Integer be
        // distinguished from a number when read back.
        dest.writeValue(this.isDisplayedInScreen);
        dest.writeLong(this.albumId);
        // Booleans in this stretch are encoded as one byte, 1 for true and 0 for false. They are
        // read back by comparing readByte to 0.
        dest.writeByte(this.productManagerStyle ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sourcePage);
        dest.writeString(this.sourceId);
        dest.writeString(this.realUrl);
        // adid is written even though the Builder never sets it. This keeps it intact when a
        // caller set it through setAdid before parceling.
        dest.writeLong(this.adid);
        dest.writeString(this.type);
        dest.writeLong(this.broadcastId);
        dest.writeByte(this.ignoreTarget ? (byte) 1 : (byte) 0);
        dest.writeString(this.dropDownStage);
        dest.writeInt(this.adDuration);
        dest.writeInt(this.breakPoint);
        dest.writeFloat(this.posX);
        dest.writeFloat(this.posY);
        dest.writeValue(this.completeType);
        dest.writeLong(this.clickTime);
        dest.writeLong(this.closeTime);
        dest.writeValue(this.bootUpOrder);
        // The guarded ints are written as plain ints, so their -1 defaults cross the parcel
        // unchanged and still read as unset on the other side.
        dest.writeInt(this.recordType);
        dest.writeInt(this.playMode);
        dest.writeInt(this.failedShowStyle);
        dest.writeInt(this.failedAdId);
        dest.writeString(this.copywriting);
        dest.writeInt(this.loadingGiantStatus);
        dest.writeString(this.sponsorStyle);
        dest.writeValue(this.showTimeMs);
        dest.writeString(this.disappearType);
        dest.writeLong(this.requestTime);
        dest.writeByte(this.prompted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.skip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.effectiveExposure ? (byte) 1 : (byte) 0);
        dest.writeByte(this.onlyClickRecord ? (byte) 1 : (byte) 0);
        dest.writeString(this.adPositionId);
        dest.writeInt(this.sequence);
        dest.writeInt(this.rank);
        dest.writeString(this.prompt);
        dest.writeString(this.promptTip);
        dest.writeString(this.promptPopup);
        dest.writeString(this.skipAd);
        dest.writeString(this.skipTime);
        dest.writeString(this.promptSuc);
        dest.writeString(this.promptPlay);
        dest.writeString(this.promptObType);
        dest.writeString(this.showSource);
        dest.writeString(this.promptShowType);
        dest.writeString(this.sdkType);
        dest.writeString(this.dspPositionId);
        dest.writeString(this.adNum);
        dest.writeString(this.unlockTimes);
        dest.writeString(this.uid);
        dest.writeString(this.albumIdUseStr);
        dest.writeString(this.trackId);
        dest.writeString(this.adPlayVersion);
        dest.writeString(this.sourceName);
        // Passes the incoming flags through, so the nested model is written under the same flags
        // as this one. A null reference is written in a form readParcelable returns as null.
        dest.writeParcelable(this.adDownUpPositionModel, flags);
        dest.writeString(this.showStyle);
        dest.writeString(this.clickRecordType);
        dest.writeString(this.obType);
        dest.writeByte(this.onlyGotoClickNoRecord ? (byte) 1 : (byte) 0);
        dest.writeInt(this.benefitType);
        dest.writeInt(this.strongType);
        dest.writeString(this.adItemId);
        dest.writeString(this.appId);
        dest.writeString(this.responseId);
        dest.writeString(this.positionId);
        dest.writeString(this.adSource);
        dest.writeString(this.buttonValue);
        dest.writeString(this.goodId);
        dest.writeString(this.sdkFail);
        dest.writeString(this.benefitTip);
        dest.writeString(this.increaseFreeTime);
        dest.writeString(this.forwardVideoTime);
        dest.writeString(this.gameId);
        dest.writeString(this.adIds);
        dest.writeInt(this.appShadow);
        dest.writeString(this.playFinish);
        dest.writeString(this.adUserType);
        // From here the booleans are written as ints rather than bytes. readFromParcel mirrors
        // this with readInt, and mixing the two would misalign the rest of the stream.
        dest.writeInt(this.adIdIsNegative ? 1 : 0);
        dest.writeInt(this.xmClick ? 1 : 0);
        dest.writeLong(this.recordTime);
        dest.writeInt(this.visibleParty ? 1 : 0);
        // Each map is written with its size and tagged entries, so a null map or an empty map can
        // both be read back.
        dest.writeMap(this.clickCommonReportParams);
        dest.writeMap(this.showCommonReportParams);
    }

    /**
     * Public, so it can refill an existing instance as well as the fresh one CREATOR makes. It
     * overwrites every parceled field and leaves sdkInnerRecord untouched.
     */
    public void readFromParcel(Parcel source) {
        this.logType = source.readString();
        this.positionName = source.readString();
        this.categoryId = source.readInt();
        this.subcategoryId = source.readInt();
        // Returns a new array sized from the length stored by writeIntArray.
        this.keywordId = source.createIntArray();
        this.showPlace = source.readInt();
        this.showType = source.readInt();
        this.frames = source.readInt();
        this.position = source.readInt();
        this.sourceType = source.readInt();
        // readValue reads the type tag written by writeValue, so it returns either null or an
        // Integer. That makes the cast hold for both cases.
        this.isDisplayedInScreen = (Integer) source.readValue(Integer.class.getClassLoader());
        this.albumId = source.readLong();
        // A byte of 0 maps to false and any other value to true, matching the 1 or 0 written by
        // writeToParcel.
        this.productManagerStyle = source.readByte() != 0;
        this.sourcePage = source.readInt();
        this.sourceId = source.readString();
        this.realUrl = source.readString();
        this.adid = source.readLong();
        this.type = source.readString();
        this.broadcastId = source.readLong();
        this.ignoreTarget = source.readByte() != 0;
        this.dropDownStage = source.readString();
        this.adDuration = source.readInt();
        this.breakPoint = source.readInt();
        this.posX = source.readFloat();
        this.posY = source.readFloat();
        this.completeType = (Integer) source.readValue(Integer.class.getClassLoader());
        this.clickTime = source.readLong();
        this.closeTime = source.readLong();
        this.bootUpOrder = (Integer) source.readValue(Integer.class.getClassLoader());
        // The four guarded ints are read with no guard, so a -1 sent from the other side stays -1
        // here.
        this.recordType = source.readInt();
        this.playMode = source.readInt();
        this.failedShowStyle = source.readInt();
        this.failedAdId = source.readInt();
        this.copywriting = source.readString();
        this.loadingGiantStatus = source.readInt();
        this.sponsorStyle = source.readString();
        this.showTimeMs = (Integer) source.readValue(Integer.class.getClassLoader());
        this.disappearType = source.readString();
        this.requestTime = source.readLong();
        this.prompted = source.readByte() != 0;
        this.skip = source.readByte() != 0;
        this.effectiveExposure = source.readByte() != 0;
        this.onlyClickRecord = source.readByte() != 0;
        this.adPositionId = source.readString();
        this.sequence = source.readInt();
        this.rank = source.readInt();
        this.prompt = source.readString();
        this.promptTip = source.readString();
        this.promptPopup = source.readString();
        this.skipAd = source.readString();
        this.skipTime = source.readString();
        this.promptSuc = source.readString();
        this.promptPlay = source.readString();
        this.promptObType = source.readString();
        this.showSource = source.readString();
        this.promptShowType = source.readString();
        this.sdkType = source.readString();
        this.dspPositionId = source.readString();
        this.adNum = source.readString();
        this.unlockTimes = source.readString();
        this.uid = source.readString();
        this.albumIdUseStr = source.readString();
        this.trackId = source.readString();
        this.adPlayVersion = source.readString();
        this.sourceName = source.readString();
        // Uses AdDownUpPositionModel's class loader to find the class named in the parcel when
        // recreating the nested model.
        this.adDownUpPositionModel = source.readParcelable(AdDownUpPositionModel.class.getClassLoader());
        this.showStyle = source.readString();
        this.clickRecordType = source.readString();
        this.obType = source.readString();
        this.onlyGotoClickNoRecord = source.readByte() != 0;
        this.benefitType = source.readInt();
        this.strongType = source.readInt();
        this.adItemId = source.readString();
        this.appId = source.readString();
        this.responseId = source.readString();
        this.positionId = source.readString();
        this.adSource = source.readString();
        this.buttonValue = source.readString();
        this.goodId = source.readString();
        this.sdkFail = source.readString();
        this.benefitTip = source.readString();
        this.increaseFreeTime = source.readString();
        this.forwardVideoTime = source.readString();
        this.gameId = source.readString();
        this.adIds = source.readString();
        this.appShadow = source.readInt();
        this.playFinish = source.readString();
        this.adUserType = source.readString();
        // These three booleans were written with writeInt, so they are read with readInt, treating
        // any non-zero value as true.
        this.adIdIsNegative = source.readInt() != 0;
        this.xmClick = source.readInt() != 0;
        this.recordTime = source.readLong();
        // Same non-zero test as the two lines above, written as a conditional expression.
        this.visibleParty = source.readInt() == 0 ? false : true;
        // Reads back the maps written by writeMap, in the same click-then-show order, producing
        // HashMap instances on this side.
        this.clickCommonReportParams = source.readHashMap(HashMap.class.getClassLoader());
        this.showCommonReportParams = source.readHashMap(HashMap.class.getClassLoader());

    }

    /**
     * Parcelable entry point: createFromParcel makes an empty instance through the no-arg
     * constructor and fills it with readFromParcel, so it stays in step with writeToParcel's field
     * order.
     */
    public static final Parcelable.Creator<SDKAdReportModel> CREATOR = new Parcelable.Creator<SDKAdReportModel>() {
        @Override
        public SDKAdReportModel createFromParcel(Parcel source) {
            SDKAdReportModel model = new SDKAdReportModel();
            model.readFromParcel(source);
            return model;
        }

        @Override
        public SDKAdReportModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as the Parcelable
            // contract expects for typed arrays.
            return new SDKAdReportModel[size];
        }
    };


}
