/*
 * Copies a FeedAd into the bridge-layer adapter models. toBaseModel passes five identifying and
 * reporting fields. toAdModel first builds the nested pieces that need conversion: the share data
 * as JSON, the web video state and the permission list. It then hands them, with the remaining
 * FeedAd fields, to one long positional constructor. Both return null for a null ad.
 */
package com.ximalaya.ting.android.adsdk.helper;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterWebVideoModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.data.PermissionInfo;
import com.ximalaya.ting.android.adsdk.data.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 广告模型转换器
 * 提供不同广告模型之间的转换功能
 */
public final class AdModelConverter {
    
    /**
     * 将FeedAd转换为BaseAdSDKAdapterModel
     */
    @Nullable
    public static BaseAdSDKAdapterModel toBaseModel(FeedAd ad) {
        // Null in, null out; otherwise every argument comes straight from the ad, in the
        // constructor's parameter order.
        if (ad == null) return null;
        return new BaseAdSDKAdapterModel(
                ad.responseId,
                ad.getAdid(),
                ad.getShowTimeText(),
                ad.adType,
                ad.commonReportMap
        );
    }
    
    /**
     * 将FeedAd转换为AdSDKAdapterModel
     */
    @Nullable
    public static AdSDKAdapterModel toAdModel(FeedAd ad) {
        if (ad == null) return null;
        JSONObject shareData = null;
        // A failing toJSON is caught and printed, leaving shareData null, so a bad share block
        // drops only the share data instead of the whole conversion.
        try {
            shareData = ad.shareData != null ? ad.shareData.toJSON() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdSDKAdapterWebVideoModel webVideoModel = null;
        VideoInfo webVideo = ad.webVideoModel;
        // The adapter video model exists only when the ad has one; it copies the last play
        // position, the mute flag and the video URL.
        if (webVideo != null) {
            webVideoModel = new AdSDKAdapterWebVideoModel();
            webVideoModel.setLastVideoPlayPosition(webVideo.lastVideoPlayPosition);
            webVideoModel.setPlayMute(webVideo.playMute);
            webVideoModel.setWebVideoUrl(webVideo.webVideoUrl);
        }

        List<PermissionInfo> appPermissions = ad.appPermissions;
        List<AdSDKAdapterModel.AdSDKAppPermission> sdkAppPermissions = null;
        // A null or empty source list leaves sdkAppPermissions null rather than an empty list;
        // otherwise each PermissionInfo maps one-to-one, in order, with desc and name carried
        // over.
        if (!AdCommonUtils.isCollectionEmpty(appPermissions)) {
            sdkAppPermissions = new ArrayList<>(appPermissions.size());
            for (PermissionInfo appPermission : appPermissions) {
                AdSDKAdapterModel.AdSDKAppPermission sdkAppPermission = new AdSDKAdapterModel.AdSDKAppPermission();
                sdkAppPermission.setPermissionDesc(appPermission.desc);
                sdkAppPermission.setPermissionName(appPermission.name);
                sdkAppPermissions.add(sdkAppPermission);
            }
        }
        // Arguments are matched by position only, so each must stay at the same index as the
        // AdSDKAdapterModel constructor's parameter; the compiler catches a swap only where the
        // types differ. Unlike toBaseModel, the show time is concatenated onto an empty string,
        // which yields a String and turns null into "null". One position near the end is always
        // the literal 0L rather than an ad field.
        return new AdSDKAdapterModel(
                ad.responseId,
                ad.getAdid(),
                "" + ad.getShowTimeText(),
                ad.adType,
                ad.commonReportMap,
                ad.clickUrls,
                ad.thirdShowStatUrls,
                ad.thirdClickStatUrls,
                ad.realLink,
                ad.link,
                ad.downloadMonitorMoment,
                ad.dpRealLink,
                ad.linkType,
                ad.getClickType(),
                ad.downloadAppLogo,
                ad.downloadAppName,
                ad.downloadAppDesc,
                ad.downloadProgressBarClickType,
                ad.clientIp,
                ad.showTokens,
                ad.clickTokens,
                ad.showTokenEnable,
                ad.clickTokenEnable,
                ad.closeStyle,
                ad.columnSequence,
                ad.homeRank,
                ad.displayAnimation,
                ad.animationType,
                ad.openlinkType,
                ad.internal,
                ad.shareFlag,
                shareData,
                ad.appPackageName,
                ad.positionName,
                ad.name,
                ad.thirdDpArouseUrl,
                ad.thirdDpArouseFailUrl,
                ad.enableDownloadPopUp,
                ad.downloadPopupStyle,
                ad.downloadPopUpClickArea,
                ad.providerName,
                ad.landScape,
                webVideoModel,
                ad.appVersion,
                ad.appSize,
                ad.appDeveloper,
                ad.appPrivacyPolicy,
                sdkAppPermissions,
                ad.slotId,
                ad.wxMiniProgramId,
                ad.landingPageResId,
                ad.startAt,
                ad.endAt,
                ad.previewAd,
                ad.trueExposure,
                ad.showUrls,
                ad.thirdStatUrl,
                ad.slotShowReportExt,
                ad.userShowReportExt,
                ad.adpr,
                ad.recSrc,
                ad.recTrack,
                ad.bucketIds,
                ad.adBucketIds,
                ad.dspPositionId,
                ad.strongType,
                ad.logo,
                ad.getClickTitle(),
                ad.buttonText,
                ad.showProcessButton,
                ad.clickReportFlag,
                0L,
                ad.clickJumpType,
                ad.dpRetrySecond,
                ad.showStyle
        );
    }
}
