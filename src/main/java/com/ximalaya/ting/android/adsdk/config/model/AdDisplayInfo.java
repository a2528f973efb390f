/*
 * Holds a flat record of ad-related values on top of AdLogInfo and converts it to and from an
 * org.json JSONObject. fromJSON lets the parent read its keys first, then copies each key of this
 * class into its field; toJSON takes the parent's object and adds this class's keys to it. Numbers
 * and flags are read with optInt, optLong and optBoolean, which give 0 or false for an absent key,
 * while strings go through AdCommonUtils.optJsonString. When writing, empty strings, null boxes, a
 * non-positive appShadow or recordTime and a false visibleParty are left out, but plain int fields
 * are always written. IncentiveAdInfo and SkipAdInfo extend this class and call both methods
 * through super.
 */
package com.ximalaya.ting.android.adsdk.config.model;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import org.json.JSONObject;

public class AdDisplayInfo extends AdLogInfo {

    /**
     * Like the other String fields, this is written by toJSON only when TextUtils.isEmpty is
     * false, that is when it is neither null nor "".
     */
    public String time;

    public String trackId;

    public String androidId;

    public String adSource;

    /**
     * Primitive int, so toJSON writes it on every call: an absent key reads as 0 and goes back out
     * as 0.
     */
    public int showType;

    public String showToken;

    /**
     * Stored under the JSON key "rec_src", not the field name, both when reading and when writing;
     * the two literals must stay in step.
     */
    public String recSrc;

    /**
     * Uses the JSON key "rec_track" in both directions, the same way recSrc does.
     */
    public String recTrack;

    public int frames;

    public int categoryId;

    public int subcategoryId;

    /**
     * Boxed so that toJSON can skip it when null, but fromJSON always stores the boxed optInt
     * result, so after parsing it is never null and an absent key becomes 0.
     */
    public @Nullable Integer keywordId;

    public int showPlace;

    /**
     * Private and without a non-private accessor, so only fromJSON and the private setter below
     * can change it; toJSON still writes it when non-empty.
     */
    private String radioId;

    public @Nullable
    Integer sourcePage;

    public String sourceId;

    /**
     * Unlike the other strings, toJSON checks this one only against null, so an empty string is
     * still written as "adpr": "".
     */
    public String adpr;

    public @Nullable Integer isDisplayedInScreen;

    /**
     * Filled from optLong, so after fromJSON it holds 0L rather than null when the key is absent,
     * and toJSON then writes it.
     */
    public @Nullable Long albumId;

    public String bucketIds;

    public String type;

    public @Nullable Long broadcastId;

    public String realLink;

    public String dropDownStage;

    public @Nullable Integer completeType;

    /**
     * Private and set only by fromJSON or its private setter; it is written under "popupId" when
     * non-empty.
     */
    private String popupId;

    public String adBucketIds;

    public @Nullable
    Integer bootUpOrder;

    public @Nullable Integer closeStyle;

    /**
     * Private boxed value; fromJSON always assigns it, so it is written, as 0 if the key was
     * absent.
     */
    private @Nullable Integer columnSequence;

    public String sponsorStyle;

    /**
     * Boxed flag filled from optBoolean, which gives false for an absent key and accepts the
     * strings "true" or "false" in any case, so after parsing it is always written.
     */
    public @Nullable Boolean isPrompted;

    public @Nullable Boolean isSkip;

    public @Nullable Boolean isEffectiveExposure;

    public String homeRank;

    public String sequence;

    public String rank;

    public String displayAnimation;

    public int animationType;

    public String sourceName;

    public String showStyle;

    public String obType;

    public String uid;

    public String dspPositionId;

    public String slotId;

    public String benefitTip;

    public Integer strongType;

    public Integer benefitType;

    public String gameId;

    public String adIds;

    public String userShowReportExt;

    public String slotShowReportExt;

    public String sdkChannel;

    public String sdkVersion;

    public String sdkJarVersion;

    /**
     * Written only when it is greater than 0, so 0 and negative values read from JSON do not
     * appear in toJSON output.
     */
    public int appShadow;

    /**
     * Read with optLong (0 if absent) and written only when greater than 0.
     */
    public long recordTime;

    /**
     * fromJSON never reads this flag, so it keeps its current value (false on a new object) after
     * parsing; toJSON writes it only when true.
     */
    public boolean visibleParty;

    @Override
    @CallSuper
    public void fromJSON(JSONObject json) throws Exception {
        // Inherited keys are read before this class's keys, so this class's fields are filled
        // after the parent's.
        super.fromJSON(json);
        time = AdCommonUtils.optJsonString(json, "time");
        trackId = AdCommonUtils.optJsonString(json, "trackId");
        androidId = AdCommonUtils.optJsonString(json, "androidId");
        adSource = AdCommonUtils.optJsonString(json, "adSource");
        // Android's optInt also converts numeric strings and truncates doubles: "showType": "3"
        // gives 3, 2.9 gives 2, and "abc" or an absent key gives 0.
        showType = json.optInt("showType");
        showToken = AdCommonUtils.optJsonString(json, "showToken");
        recSrc = AdCommonUtils.optJsonString(json, "rec_src");
        recTrack = AdCommonUtils.optJsonString(json, "rec_track");
        frames = json.optInt("frames");
        categoryId = json.optInt("categoryId");
        subcategoryId = json.optInt("subcategoryId");
        // The int from optInt is autoboxed, so keywordId cannot be null here; the same holds for
        // every Integer field assigned from optInt below.
        keywordId = json.optInt("keywordId");
        showPlace = json.optInt("showPlace");
        radioId = AdCommonUtils.optJsonString(json, "radioId");
        sourcePage = json.optInt("sourcePage");

        sourceId = AdCommonUtils.optJsonString(json, "sourceId");
        adpr = AdCommonUtils.optJsonString(json, "adpr");
        isDisplayedInScreen = json.optInt("isDisplayedInScreen");
        // optLong gives 0 for a missing or non-numeric value, and the result is boxed into the
        // nullable Long.
        albumId = json.optLong("albumId");
        bucketIds = AdCommonUtils.optJsonString(json, "bucketIds");
        type = AdCommonUtils.optJsonString(json, "type");
        broadcastId = json.optLong("broadcastId");
        realLink = AdCommonUtils.optJsonString(json, "realLink");
        dropDownStage = AdCommonUtils.optJsonString(json, "dropDownStage");
        completeType = json.optInt("completeType");
        adBucketIds = AdCommonUtils.optJsonString(json, "adBucketIds");

        popupId = AdCommonUtils.optJsonString(json, "popupId");
        bootUpOrder = json.optInt("bootUpOrder");

        closeStyle = json.optInt("closeStyle");
        columnSequence = json.optInt("columnSequence");
        sponsorStyle = AdCommonUtils.optJsonString(json, "sponsorStyle");
        // Each of these three Boolean boxes becomes false rather than null when its key is
        // missing.
        isPrompted = json.optBoolean("isPrompted");
        isSkip = json.optBoolean("isSkip");
        isEffectiveExposure = json.optBoolean("isEffectiveExposure");

        homeRank = AdCommonUtils.optJsonString(json, "homeRank");
        sequence = AdCommonUtils.optJsonString(json, "sequence");
        rank = AdCommonUtils.optJsonString(json, "rank");
        displayAnimation = AdCommonUtils.optJsonString(json, "displayAnimation");
        animationType = json.optInt("animationType");
        sourceName = AdCommonUtils.optJsonString(json, "sourceName");
        showStyle = AdCommonUtils.optJsonString(json, "showStyle");
        obType = AdCommonUtils.optJsonString(json, "obType");
        uid = AdCommonUtils.optJsonString(json, "uid");
        dspPositionId = AdCommonUtils.optJsonString(json, "dspPositionId");
        slotId = AdCommonUtils.optJsonString(json, "slotId");
        benefitTip = AdCommonUtils.optJsonString(json, "benefitTip");
        strongType = json.optInt("strongType");
        benefitType = json.optInt("benefitType");
        gameId = AdCommonUtils.optJsonString(json, "gameId");
        adIds = AdCommonUtils.optJsonString(json, "adIds");
        userShowReportExt = AdCommonUtils.optJsonString(json, "userShowReportExt");
        slotShowReportExt = AdCommonUtils.optJsonString(json, "slotShowReportExt");

        sdkChannel = AdCommonUtils.optJsonString(json, "sdkChannel");
        sdkVersion = AdCommonUtils.optJsonString(json, "sdkVersion");
        sdkJarVersion = AdCommonUtils.optJsonString(json, "sdkJarVersion");
        appShadow = json.optInt("appShadow");
        // A recordTime of 0 from a missing key is later dropped by toJSON's greater-than-zero
        // check.
        recordTime = json.optLong("recordTime");
    }

    /**
     * Builds on the parent's JSONObject and adds only the values that pass each guard; for
     * example, after fromJSON of {"categoryId": 5} the output holds categoryId 5, showType 0,
     * keywordId 0 and isPrompted false, but no "time" key.
     */
    @CallSuper
    @Override
    public JSONObject toJSON() throws Exception {
        // The parent's keys are placed first; the put calls below use the same object and return
        // it, so subclasses can keep adding to it.
        JSONObject json = super.toJSON();
        // TextUtils.isEmpty is true for both null and "", so neither is written; this guard
        // pattern repeats for most String fields below.
        if (!TextUtils.isEmpty(time)) {
            json.put("time", time);
        }
        if (!TextUtils.isEmpty(trackId)) {
            json.put("trackId", trackId);
        }
        if (!TextUtils.isEmpty(androidId)) {
            json.put("androidId", androidId);
        }
        if (!TextUtils.isEmpty(adSource)) {
            json.put("adSource", adSource);
        }
        // showType, frames, categoryId, subcategoryId, showPlace and animationType have no guard
        // and are always written, even when 0.
        json.put("showType", showType);
        if (!TextUtils.isEmpty(showToken)) {
            json.put("showToken", showToken);
        }
        if (!TextUtils.isEmpty(recSrc)) {
            json.put("rec_src", recSrc);
        }
        if (!TextUtils.isEmpty(recTrack)) {
            json.put("rec_track", recTrack);
        }
        json.put("frames", frames);
        json.put("categoryId", categoryId);
        json.put("subcategoryId", subcategoryId);
        // Boxes are written by their unboxed value only when non-null; after fromJSON this is
        // always the case for every box read by opt calls.
        if (keywordId != null) {
            json.put("keywordId", keywordId.intValue());
        }
        json.put("showPlace", showPlace);
        if (!TextUtils.isEmpty(radioId)) {
            json.put("radioId", radioId);
        }
        if (sourcePage != null) {
            json.put("sourcePage", sourcePage.intValue());
        }

        if (!TextUtils.isEmpty(sourceId)) {
            json.put("sourceId", sourceId);
        }
        // A plain null check, so "" passes, unlike the isEmpty guards around it.
        if (adpr != null) {
            json.put("adpr", adpr);
        }
        if (isDisplayedInScreen != null) {
            json.put("isDisplayedInScreen", isDisplayedInScreen.intValue());
        }
        if (albumId != null) {
            json.put("albumId", albumId.longValue());
        }
        if (!TextUtils.isEmpty(bucketIds)) {
            json.put("bucketIds", bucketIds);
        }

        if (!TextUtils.isEmpty(type)) {
            json.put("type", type);
        }
        if (broadcastId != null) {
            json.put("broadcastId", broadcastId.longValue());
        }
        if (!TextUtils.isEmpty(realLink)) {
            json.put("realLink", realLink);
        }
        if (!TextUtils.isEmpty(dropDownStage)) {
            json.put("dropDownStage", dropDownStage);
        }
        if (completeType != null) {
            json.put("completeType", completeType.intValue());
        }
        if (!TextUtils.isEmpty(adBucketIds)) {
            json.put("adBucketIds", adBucketIds);
        }
        if (!TextUtils.isEmpty(popupId)) {
            json.put("popupId", popupId);
        }
        if (bootUpOrder != null) {
            json.put("bootUpOrder", bootUpOrder.intValue());
        }
        if (closeStyle != null) {
            json.put("closeStyle", closeStyle.intValue());
        }
        if (columnSequence != null) {
            json.put("columnSequence", columnSequence.intValue());
        }
        if (!TextUtils.isEmpty(sponsorStyle)) {
            json.put("sponsorStyle", sponsorStyle);
        }
        if (isPrompted != null) {
            json.put("isPrompted", isPrompted.booleanValue());
        }
        if (isSkip != null) {
            json.put("isSkip", isSkip.booleanValue());
        }
        if (isEffectiveExposure != null) {
            json.put("isEffectiveExposure", isEffectiveExposure.booleanValue());
        }
        if (!TextUtils.isEmpty(homeRank)) {
            json.put("homeRank", homeRank);
        }
        if (!TextUtils.isEmpty(sequence)) {
            json.put("sequence", sequence);
        }
        if (!TextUtils.isEmpty(rank)) {
            json.put("rank", rank);
        }
        if (!TextUtils.isEmpty(displayAnimation)) {
            json.put("displayAnimation", displayAnimation);
        }

        // Always written, like the other unguarded primitive ints.
        json.put("animationType", animationType);

        if (!TextUtils.isEmpty(sourceName)) {
            json.put("sourceName", sourceName);
        }
        if (!TextUtils.isEmpty(showStyle)) {
            json.put("showStyle", showStyle);
        }

        if (!TextUtils.isEmpty(obType)) {
            json.put("obType", obType);
        }

        if (!TextUtils.isEmpty(uid)) {
            json.put("uid", uid);
        }
        if (!TextUtils.isEmpty(dspPositionId)) {
            json.put("dspPositionId", dspPositionId);
        }
        if (!TextUtils.isEmpty(slotId)) {
            json.put("slotId", slotId);
        }
        if (!TextUtils.isEmpty(benefitTip)) {
            json.put("benefitTip", benefitTip);
        }
        if (strongType != null) {
            json.put("strongType", strongType.intValue());
        }
        if (benefitType != null) {
            json.put("benefitType", benefitType.intValue());
        }
        if (!TextUtils.isEmpty(gameId)) {
            json.put("gameId", gameId);
        }
        if (!TextUtils.isEmpty(adIds)) {
            json.put("adIds", adIds);
        }
        if (!TextUtils.isEmpty(userShowReportExt)) {
            json.put("userShowReportExt", userShowReportExt);
        }
        if (!TextUtils.isEmpty(slotShowReportExt)) {
            json.put("slotShowReportExt", slotShowReportExt);
        }
        if (!TextUtils.isEmpty(sdkVersion)) {
            json.put("sdkVersion", sdkVersion);
        }
        if (!TextUtils.isEmpty(sdkChannel)) {
            json.put("sdkChannel", sdkChannel);
        }
        if (!TextUtils.isEmpty(sdkJarVersion)) {
            json.put("sdkJarVersion", sdkJarVersion);
        }
        // Only positive values are written: appShadow 1 gives "appShadow": 1, while 0 or -1 leaves
        // the key out.
        if (appShadow > 0) {
            json.put("appShadow", appShadow);
        }
        // Same rule as appShadow: recordTime 1500 is written and 0 is left out.
        if (recordTime > 0) {
            json.put("recordTime", recordTime);
        }
        // Written only as true, so a false value and a missing key cannot be told apart in the
        // output.
        if (visibleParty) {
            json.put("visibleParty", visibleParty);
        }
        return json;
    }

    /**
     * The private accessors and mutators below read or assign the fields directly with no checks
     * or conversion; outside this class the values are reached through the public fields, while
     * radioId, popupId and columnSequence are reached only through fromJSON, toJSON and these
     * methods.
     */
    @Nullable
    private Integer getCompleteType() {
        return completeType;
    }

    private String getAdBucketIds() {
        return adBucketIds;
    }

    private String getPopupId() {
        return popupId;
    }

    @Nullable
    private Integer getBootUpOrder() {
        return bootUpOrder;
    }

    @Nullable
    private Integer getCloseStyle() {
        return closeStyle;
    }

    @Nullable
    private Integer getColumnSequence() {
        return columnSequence;
    }

    private String getSponsorStyle() {
        return sponsorStyle;
    }

    private Boolean getIsPrompted() {
        return isPrompted;
    }

    @Nullable
    private Boolean getIsSkip() {
        return isSkip;
    }

    @Nullable
    private Boolean getIsEffectiveExposure() {
        return isEffectiveExposure;
    }

    private String getHomeRank() {
        return homeRank;
    }

    private String getRank() {
        return rank;
    }

    private String getSequence() {
        return sequence;
    }

    private String getDisplayAnimation() {
        return displayAnimation;
    }

    private String getSourceName() {
        return sourceName;
    }

    private String getShowStyle() {
        return showStyle;
    }

    @Nullable
    private Integer getBenefitType() {
        return benefitType;
    }

    @Nullable
    private Integer getStrongType() {
        return strongType;
    }

    private String getObType() {
        return obType;
    }

    private String getDspPositionId() {
        return dspPositionId;
    }

    private String getUid() {
        return uid;
    }

    private String getBenefitTip() {
        return benefitTip;
    }

    private String getGameId() {
        return gameId;
    }

    private String getAdIds() {
        return adIds;
    }

    private int getAppShadow() {
        return appShadow;
    }

    private String getSdkVersion() {
        return sdkVersion;
    }

    private String getUserShowReportExt() {
        return userShowReportExt;
    }

    private String getSdkChannel() {
        return sdkChannel;
    }

    private String getSlotId() {
        return slotId;
    }

    private String getSdkJarVersion() {
        return sdkJarVersion;
    }

    private long getRecordTime() {
        return recordTime;
    }

    private boolean isVisibleParty() {
        return visibleParty;
    }

    private int getAnimationType() {
        return animationType;
    }

    private String getSlotShowReportExt() {
        return slotShowReportExt;
    }

    private int getSubcategoryId() {
        return subcategoryId;
    }

    private String getRecSrc() {
        return recSrc;
    }

    private String getRecTrack() {
        return recTrack;
    }

    private String getTime() {
        return time;
    }

    private String getTrackId() {
        return trackId;
    }

    private String getAndroidId() {
        return androidId;
    }

    private String getAdSource() {
        return adSource;
    }

    private int getShowType() {
        return showType;
    }

    private String getShowToken() {
        return showToken;
    }

    private int getCategoryId() {
        return categoryId;
    }

    private int getFrames() {
        return frames;
    }

    private int getShowPlace() {
        return showPlace;
    }

    @Nullable
    private Integer getKeywordId() {
        return keywordId;
    }

    private String getRadioId() {
        return radioId;
    }

    @Nullable
    private Integer getSourcePage() {
        return sourcePage;
    }

    private String getSourceId() {
        return sourceId;
    }

    private String getAdpr() {
        return adpr;
    }

    private Integer getIsDisplayedInScreen() {
        return isDisplayedInScreen;
    }

    @Nullable
    private Long getAlbumId() {
        return albumId;
    }

    private String getBucketIds() {
        return bucketIds;
    }

    private String getType() {
        return type;
    }

    @Nullable
    private Long getBroadcastId() {
        return broadcastId;
    }

    private String getRealLink() {
        return realLink;
    }

    private String getDropDownStage() {
        return dropDownStage;
    }

    /**
     * Each setter stores its argument as given, null or empty included; the toJSON guards decide
     * later whether the value is written.
     */
    private void setDspPositionId(String dspPositionId) {
        this.dspPositionId = dspPositionId;
    }

    private void setUid(String uid) {
        this.uid = uid;
    }

    private void setBenefitTip(String benefitTip) {
        this.benefitTip = benefitTip;
    }

    private void setGameId(String gameId) {
        this.gameId = gameId;
    }

    private void setAdIds(String adIds) {
        this.adIds = adIds;
    }

    private void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    private void setSdkChannel(String sdkChannel) {
        this.sdkChannel = sdkChannel;
    }

    private void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    private void setSdkJarVersion(String sdkJarVersion) {
        this.sdkJarVersion = sdkJarVersion;
    }

    private void setUserShowReportExt(String userShowReportExt) {
        this.userShowReportExt = userShowReportExt;
    }

    private void setSlotShowReportExt(String slotShowReportExt) {
        this.slotShowReportExt = slotShowReportExt;
    }

    private void setRecSrc(String recSrc) {
        this.recSrc = recSrc;
    }

    private void setRecTrack(String recTrack) {
        this.recTrack = recTrack;
    }

    private void setTime(String time) {
        this.time = time;
    }

    private void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    private void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    private void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    private void setShowToken(String showToken) {
        this.showToken = showToken;
    }

    private void setRadioId(String radioId) {
        this.radioId = radioId;
    }

    private void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    private void setAdpr(String adpr) {
        this.adpr = adpr;
    }

    private void setBucketIds(String bucketIds) {
        this.bucketIds = bucketIds;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setRealLink(String realLink) {
        this.realLink = realLink;
    }

    private void setDropDownStage(String dropDownStage) {
        this.dropDownStage = dropDownStage;
    }

    private void setAdBucketIds(String adBucketIds) {
        this.adBucketIds = adBucketIds;
    }

    private void setPopupId(String popupId) {
        this.popupId = popupId;
    }

    private void setSponsorStyle(String sponsorStyle) {
        this.sponsorStyle = sponsorStyle;
    }

    private void setHomeRank(String homeRank) {
        this.homeRank = homeRank;
    }

    private void setRank(String rank) {
        this.rank = rank;
    }

    private void setSequence(String sequence) {
        this.sequence = sequence;
    }

    private void setDisplayAnimation(String displayAnimation) {
        this.displayAnimation = displayAnimation;
    }

    private void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    private void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }

    private void setObType(String obType) {
        this.obType = obType;
    }

    private void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    private void setShowType(int showType) {
        this.showType = showType;
    }

    private void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    private void setFrames(int frames) {
        this.frames = frames;
    }

    private void setShowPlace(int showPlace) {
        this.showPlace = showPlace;
    }

    private void setCloseStyle(@Nullable Integer closeStyle) {
        this.closeStyle = closeStyle;
    }

    private void setColumnSequence(@Nullable Integer columnSequence) {
        this.columnSequence = columnSequence;
    }

    private void setBenefitType(Integer benefitType) {
        this.benefitType = benefitType;
    }

    private void setStrongType(Integer strongType) {
        this.strongType = strongType;
    }

    private void setKeywordId(@Nullable Integer keywordId) {
        this.keywordId = keywordId;
    }

    private void setSourcePage(@Nullable Integer sourcePage) {
        this.sourcePage = sourcePage;
    }

    private void setIsDisplayedInScreen(Integer isDisplayedInScreen) {
        this.isDisplayedInScreen = isDisplayedInScreen;
    }

    private void setCompleteType(@Nullable Integer completeType) {
        this.completeType = completeType;
    }

    private void setBootUpOrder(@Nullable Integer bootUpOrder) {
        this.bootUpOrder = bootUpOrder;
    }

    private void setAppShadow(int appShadow) {
        this.appShadow = appShadow;
    }

    private void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    private void setAlbumId(@Nullable Long albumId) {
        this.albumId = albumId;
    }

    private void setBroadcastId(@Nullable Long broadcastId) {
        this.broadcastId = broadcastId;
    }

    private void setIsEffectiveExposure(@Nullable Boolean isEffectiveExposure) {
        this.isEffectiveExposure = isEffectiveExposure;
    }

    private void setIsPrompted(Boolean isPrompted) {
        this.isPrompted = isPrompted;
    }

    private void setIsSkip(@Nullable Boolean isSkip) {
        this.isSkip = isSkip;
    }

    private void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * Besides a direct assignment to the public field, this is the way visibleParty becomes true,
     * since fromJSON does not touch it.
     */
    private void setVisibleParty(boolean visibleParty) {
        this.visibleParty = visibleParty;
    }

}
