/*
 * Builds ad show and click report records and sends them. The public entry points reportAd and
 * reportAdList convert FeedAd objects and pass them to reportAds. reportAds copies the list, may
 * preload the first ad's landing page, and hands a runnable to TaskManager. That runnable walks
 * the ads, fires third-party show URLs through AdReportUrlBuilder for exposure log types, builds
 * one or two AdDisplayInfo records per ad, and passes the batch to EventReporter. Each record
 * starts in createReportByType, which picks an AdDisplayInfo subtype from the SDKAdReportModel,
 * and buildAdReport then adds fields taken from the ad; the one model is shared across the loop
 * and is written to along the way.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.aggregationsdk.event.EventReporter;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.click.AdReportUrlBuilder;
import com.ximalaya.ting.android.adsdk.click.NonceManager;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.landingpage.LandingPageResData;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.config.model.AdDisplayInfo;
import com.ximalaya.ting.android.adsdk.config.model.ClickCloseInterval;
import com.ximalaya.ting.android.adsdk.config.model.ClickCopywriting;
import com.ximalaya.ting.android.adsdk.config.model.IncentiveAdInfo;
import com.ximalaya.ting.android.adsdk.config.model.LoadingGiantPosition;
import com.ximalaya.ting.android.adsdk.config.model.PlayModeConfig;
import com.ximalaya.ting.android.adsdk.config.model.PromptConfig;
import com.ximalaya.ting.android.adsdk.config.model.SkipAdInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Has only static methods and no fields, so all per-call state lives in the SDKAdReportModel and
 * the ad list passed in.
 */
public final class AdReportHelper {

    /**
     * Wraps a single FeedAd in a one-element list and reports it through reportAds with the same
     * model; a null ad sends nothing.
     */
    public static void reportAd(Context context, final FeedAd ad, @NonNull SDKAdReportModel model) {
        if (ad == null) {
            return;
        }
        // The anonymous ArrayList subclass with an instance initializer builds the one-element
        // list in a single expression.
        reportAds(context, new ArrayList<AdSDKAdapterModel>() {
            {
                add(AdModelConverter.toAdModel(ad));
            }
        }, model);


    }

    /**
     * Any null argument or an empty list returns before anything is preloaded or queued, so
     * nothing is reported.
     */
    public static void reportAds(final Context context,
                                 final List<? extends AdSDKAdapterModel> ads,
                                 final SDKAdReportModel reportModel) {
        if (context == null || ads == null || ads.isEmpty() || reportModel == null) {
            return;
        }
        // Copying into a new ArrayList means later adds or removes on the caller's list do not
        // change what the runnable iterates.
        final ArrayList<AdSDKAdapterModel> adModels = new ArrayList<>(ads);
        // Runs on the calling thread before the runnable is queued, and only looks at the first
        // ad.
        preloadLandingPage(adModels);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //如果上游没有赋值track详情相关页面的投放广告版本，再填写SDk设置的广告版本
                fillAdPlayVersion(reportModel);
                // i is the display index of the current ad and becomes its frames value; it counts
                // every slot, including skipped ones, except for the "cate_list" position, where
                // it stays 0.
                int i = 0;
                List<AdDisplayInfo> displayInfos = new ArrayList<>();
                for (AdSDKAdapterModel ad : adModels) {
                    if (ad == null || ad.isPreviewAd()
                            || (ad.getAdid() <= 100 && ad.getAdid() > 0)) {
                        // skipped ads still take a frame, except in the category list
                        if (!"cate_list".equals(reportModel.getPositionName())) {
                            i++;
                        }
                        continue;
                    }
                    // The rules below only apply to exposure log types; other log types go
                    // straight to building the record.
                    if (isExposureLogType(reportModel)) {
                        // Outside product-manager style, an ad already flagged as a true exposure
                        // is skipped but still advances the index.
                        if (!reportModel.isProductManagerStyle() && ad.isTrueExposure()) {
                            if (!"cate_list".equals(reportModel.getPositionName())) {
                                i++;
                            }
                            continue;
                        }
                        // In product-manager style, an ad that is not yet a true exposure gets
                        // only a "showOb" record. The index is not advanced, so the next ad reuses
                        // the same frames value.
                        if (reportModel.isProductManagerStyle() && !ad.isTrueExposure()) {
                            AdDisplayInfo displayInfo = buildShowObReport(context, ad, reportModel);
                            if (displayInfo != null) {
                                displayInfos.add(displayInfo);
                            }
                            continue;
                        }
                        // Third-party show URLs are fired only for positive-id reports whose log
                        // type is not "showOb" or "clickOb"; every URL in both lists is sent,
                        // followed by the single third-party stat URL.
                        if (!reportModel.isAdIdIsNegative() && !"showOb".equals(reportModel.getLogType()) && !"clickOb".equals(reportModel.getLogType())) {
                            if (ad.getShowUrls() != null) {
                                for (String showUrl : ad.getShowUrls()) {
                                    AdReportUrlBuilder.getInstance(context).sendReport(showUrl, ad, reportModel);
                                }
                            }
                            if (ad.getThirdShowStatUrls() != null) {
                                for (String showUrl : ad.getThirdShowStatUrls()) {
                                    AdReportUrlBuilder.getInstance(context).sendReport(showUrl, ad, reportModel);
                                }
                            }
                            AdReportUrlBuilder.getInstance(context).sendReport(ad.getThirdStatUrl(), ad, reportModel);
                        }
                    }

                    if (reportModel.getFrames() <= 0) {
                        reportModel.setFrames(i);
                    }

                    AdDisplayInfo displayInfo = buildAdReport(context, ad, reportModel);
                    displayInfos.add(displayInfo);

                    reportModel.setFrames(0);
                    if (!"cate_list".equals(reportModel.getPositionName())) {
                        i++;
                    }

                    // In product-manager style, a true-exposure ad gets both its normal record and
                    // an extra "showOb" record.
                    if (reportModel.isProductManagerStyle() && ad.isTrueExposure()) {
                        AdDisplayInfo showObdisplay = buildShowObReport(context, ad, reportModel);
                        if (showObdisplay != null) {
                            displayInfos.add(showObdisplay);
                        }
                    }
                }
                // All records for the batch go to EventReporter in a single call, after every URL
                // send in the loop has been issued.
                EventReporter.report(displayInfos);
            }
        };
        // Everything above runs inside TaskManager's runNormal, so the model is read and changed
        // from there, not from the caller of reportAds.
        TaskManager.getInstance().runNormal(runnable);
    }

    /**
     * Builds the normal record and then recasts it as a "showOb" event: the ad id is negated (1234
     * becomes "-1234") and "_new" is appended to the ad's own position name, not the model's.
     */
    private static AdDisplayInfo buildShowObReport(Context context, AdSDKAdapterModel ad, SDKAdReportModel reportModel) {
        AdDisplayInfo displayInfo = buildAdReport(context, ad, reportModel);
        displayInfo.logType = "showOb";
        displayInfo.adItemId = (ad.getAdid() * -1) + "";
        displayInfo.positionName = ad.getPositionName() + "_new";
        return displayInfo;
    }


    /**
     * Sets the ad play version only when the model has none and the position is one of the nine
     * player or track-detail names; any other position, or a missing main-app config, leaves it
     * null.
     */
    private static void fillAdPlayVersion(SDKAdReportModel model) {
        if (model.getAdPlayVersion() == null) {
            String positionName = model.getPositionName();
            if (!TextUtils.isEmpty(positionName) && ("share_float".equals(positionName) ||
                    "operate_float".equals(positionName) ||
                    "play_yellow_bar".equals(positionName) ||
                    "native_play".equals(positionName) ||
                    "play_skin".equals(positionName) ||
                    "play_large".equals(positionName) ||
                    "comment".equals(positionName) ||
                    "forward_video".equals(positionName) ||
                    "track_detail_relative_recommend".equals(positionName))) {
                //如果还未填写再赋值
                if (XmAdSdk.getMainAppSelfConfig() != null) {
                    model.setAdPlayVersion(XmAdSdk.getMainAppSelfConfig().adPlayVersion());
                }
            }
        }
    }

    /**
     * True for the twelve exposure-style log type strings; a null log type matches none of them
     * and returns false.
     */
    private static boolean isExposureLogType(SDKAdReportModel reportModel) {
        return "tingShow".equals(reportModel.getLogType())
                || "tingClick".equals(reportModel.getLogType())
                || "rtbEntryClick".equals(reportModel.getLogType())
                || "rtbEntryShow".equals(reportModel.getLogType())
                || "soundShow".equals(reportModel.getLogType())
                || "soundClick".equals(reportModel.getLogType())
                || "interact-click".equals(reportModel.getLogType())
                || "answerShow".equals(reportModel.getLogType())
                || "answerClick".equals(reportModel.getLogType())
                || "showOb".equals(reportModel.getLogType())
                || "clickOb".equals(reportModel.getLogType())
                || "audioMoreAdBar".equals(reportModel.getLogType());
    }

    /**
     * Returns early when AdCommonUtils reports the list as empty. Otherwise each FeedAd is
     * converted one to one, in order, before delegating to reportAds.
     */
    public static void reportAdList(Context context, List<FeedAd> ads, @NonNull SDKAdReportModel reportModel) {
        if (AdCommonUtils.isCollectionEmpty((Collection) ads)) {
            return;
        }
        List<AdSDKAdapterModel> adModels = new ArrayList<>();
        for (FeedAd ad : ads) {
            adModels.add(AdModelConverter.toAdModel(ad));
        }

        reportAds(context, adModels, reportModel);
    }

    /**
     * Picks the record subtype by the first matching rule, in this order: both click and close
     * times, then coordinates or "loading", then play mode, then the log type or position checks.
     * A model with playMode of 0 or more therefore becomes PlayModeConfig even when its log type
     * or position would match a later branch.
     */
    private static AdDisplayInfo createReportByType(SDKAdReportModel reportModel) {
        if (reportModel == null) {
            return null;
        }
        AdDisplayInfo info;
        if (reportModel.getClickTime() > 0 && reportModel.getCloseTime() > 0) {
            ClickCloseInterval closeInterval = new ClickCloseInterval();
            closeInterval.clickTime = reportModel.getClickTime();
            closeInterval.closeTime = reportModel.getCloseTime();
            // The interval is close minus click; with click 1000 and close 4500 the interval is
            // 3500.
            closeInterval.intervalTime = reportModel.getCloseTime() - reportModel.getClickTime();
            info = closeInterval;
        } else if (reportModel.getX() > 0 || reportModel.getY() > 0 || "loading".equals(reportModel.getPositionName())) {
            LoadingGiantPosition giantPosition = new LoadingGiantPosition();
            giantPosition.positionX = reportModel.getX();
            giantPosition.positionY = reportModel.getY();
            giantPosition.loadingGiantStatus = reportModel.getLoadingGiantStatus();
            info = giantPosition;
        } else if (reportModel.getPlayMode() >= 0) {
            PlayModeConfig playModeConfig = new PlayModeConfig();
            playModeConfig.playMode = reportModel.getPlayMode();
            info = playModeConfig;
        } else if ("vipCopywritingClose".equals(reportModel.getLogType())) {
            ClickCopywriting copywriting = new ClickCopywriting();
            copywriting.copywriting = reportModel.getCopywriting();
            // The click time is when the record is built, not a time carried on the model.
            copywriting.clickTime = System.currentTimeMillis();
            info = copywriting;
        } else if ("welfare_layer".equals(reportModel.getPositionName()) || "welfare_dialog".equals(reportModel.getPositionName()) || "welfare_incentive_video".equals(reportModel.getPositionName())) {
            SkipAdInfo skipAdInfo = new SkipAdInfo();
            skipAdInfo.skipAd = reportModel.getSkipAd();
            skipAdInfo.promptSuc = reportModel.getPromptSuc();
            skipAdInfo.buttonValue = reportModel.getButtonValue();
            skipAdInfo.sdkFail = reportModel.getSdkFail();
            skipAdInfo.goodId = reportModel.getGoodId();
            skipAdInfo.skipTime = reportModel.getSkipTime();
            info = skipAdInfo;
        } else if ("incentive".equals(reportModel.getPositionName())) {
            IncentiveAdInfo adInfo = new IncentiveAdInfo();
            adInfo.sdkType = reportModel.getSdkType();
            adInfo.dspPositionId = reportModel.getDspPositionId();
            adInfo.adNum = reportModel.getAdNum();
            adInfo.unlockTimes = reportModel.getUnlockTimes();
            adInfo.uid = reportModel.getUid();
            adInfo.playFinish = reportModel.getPlayFinish();
            adInfo.adUserType = reportModel.getAdUserType();
            if (reportModel.getShowTimeMs() != null) {
                adInfo.showTimeMs = reportModel.getShowTimeMs() + "";
            }
            if (!TextUtils.isEmpty(reportModel.getAlbumIdUseStr())) {
                long albumId = 0L;
                try {
                    albumId = Long.parseLong(reportModel.getAlbumIdUseStr());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                adInfo.albumId = albumId;
            }
            adInfo.trackId = reportModel.getTrackId();
            info = adInfo;
        } else if ("game_center_video".equals(reportModel.getPositionName())) {
            PromptConfig promptConfig = new PromptConfig();
            promptConfig.promptSuc = reportModel.getPromptSuc();
            promptConfig.promptPlay = reportModel.getPromptPlay();
            info = promptConfig;
        } else {
            if ("showOb".equals(reportModel.getLogType()) || "clickOb".equals(reportModel.getLogType())) {
                PromptConfig promptConfig = new PromptConfig();
                promptConfig.prompt = reportModel.getPrompt();
                promptConfig.promptTip = reportModel.getPromptTip();
                promptConfig.promptPopup = reportModel.getPromptPopup();
                promptConfig.skipAd = reportModel.getSkipAd();
                promptConfig.skipTime = reportModel.getSkipTime();
                promptConfig.promptSuc = reportModel.getPromptSuc();
                promptConfig.promptPlay = reportModel.getPromptPlay();
                promptConfig.showSource = reportModel.getShowSource();
                promptConfig.promptObType = reportModel.getPromptObType();
                promptConfig.promptShowType = reportModel.getPromptShowType();
                promptConfig.forwardVideoTime = reportModel.getForwardVideoTime();
                promptConfig.increaseFreeTime = reportModel.getIncreaseFreeTime();
                info = promptConfig;
            } else {
                info = new AdDisplayInfo();
            }

        }

        // The fields from here on are set on every subtype, so they can overwrite values the
        // branches above wrote to the same fields.
        info.extraData = reportModel.getShowCommonReportParams();

        SDKConfig sdkConfig = XmAdSdk.getInstance().config;
        if (sdkConfig != null) {
            info.appId = sdkConfig.getAppId();
        }

        info.logType = reportModel.getLogType();
        info.positionName = reportModel.getPositionName();
        info.showType = reportModel.getShowType();
        info.categoryId = reportModel.getCategoryId();
        info.frames = reportModel.getFrames();
        info.dropDownStage = reportModel.getDropDownStage();
        info.subcategoryId = reportModel.getSubcategoryId();
        // Only the first keyword id is reported; a null or empty array leaves the field unset.
        if (reportModel.getKeywordId() != null && reportModel.getKeywordId().length > 0) {
            info.keywordId = reportModel.getKeywordId()[0];
        }
        info.showPlace = reportModel.getPosition();
        if (reportModel.getSourcePage() > 0) {
            info.sourcePage = reportModel.getSourcePage();
        }
        info.sourceId = reportModel.getSourceId();

        info.isDisplayedInScreen = reportModel.getIsDisplayedInScreen();
        info.type = reportModel.getType();
        if (reportModel.getBroadcastId() > 0) {
            info.broadcastId = reportModel.getBroadcastId();
        }
        // Durations arrive in milliseconds and are reduced to whole seconds by integer division,
        // so 15500 becomes 15.
        if (reportModel.getAdDuration() > 0) {
            info.totalSeconds = reportModel.getAdDuration() / 1000;
        }
        if (reportModel.getBreakPoint() > 0) {
            info.finishSeconds = reportModel.getBreakPoint() / 1000;
        }

        info.completeType = reportModel.getCompleteType();
        info.bootUpOrder = reportModel.getBootUpOrder();
        info.sponsorStyle = reportModel.getSponsorStyle();
        // These flags are copied only when true; false leaves the record's default.
        if (reportModel.isPrompted()) {
            info.isPrompted = reportModel.isPrompted();
        }
        if (reportModel.isSkip()) {
            info.isSkip = reportModel.isSkip();
        }
        if (reportModel.isEffectiveExposure()) {
            info.isEffectiveExposure = reportModel.isEffectiveExposure();
        }

        if (!TextUtils.isEmpty(reportModel.getAdPositionId())) {
            info.positionId = reportModel.getAdPositionId();
        }
        // Negative sequence or rank values are not sent; 0 and above are sent as strings, such as
        // 3 becoming "3".
        if (reportModel.getSequence() >= 0) {
            info.sequence = reportModel.getSequence() + "";
        }
        if (reportModel.getRank() >= 0) {
            info.rank = reportModel.getRank() + "";
        }
        if (!TextUtils.isEmpty(reportModel.getAdPlayVersion())) {
            info.adPlayVersion = reportModel.getAdPlayVersion();
        }
        if (!TextUtils.isEmpty(reportModel.getSourceName())) {
            info.sourceName = reportModel.getSourceName();
        }
        // Album id priority: first the model's positive id, then a positive id already set on the
        // record by the incentive branch, and last the album currently playing from the self
        // config.
        if (reportModel.getAlbumId() > 0) {
            info.albumId = reportModel.getAlbumId();
        } else {
            if ((info.albumId == null || info.albumId <= 0)
                    && XmAdSdk.getInstance().config != null
                    && XmAdSdk.getInstance().config.getXmSelfConfig() != null) {
                info.albumId = XmAdSdk.getInstance().config.getXmSelfConfig().playingAlbumId();
            }
        }
        if (!TextUtils.isEmpty(reportModel.getShowStyle())) {
            info.showStyle = reportModel.getShowStyle();
        }

        if (reportModel.getBenefitType() > 0) {
            info.benefitType = reportModel.getBenefitType();
        }

        if (reportModel.getStrongType() > 0) {
            info.strongType = reportModel.getStrongType();
        }

        info.obType = reportModel.getObType();

        if (!TextUtils.isEmpty(reportModel.getUid())) {
            info.uid = reportModel.getUid();
        }

        if (!TextUtils.isEmpty(reportModel.getBenefitTip())) {
            info.benefitTip = reportModel.getBenefitTip();
        }
        if (!TextUtils.isEmpty(reportModel.getGameId())) {
            info.gameId = reportModel.getGameId();
        }

        if (!TextUtils.isEmpty(reportModel.getAdIds())) {
            info.adIds = reportModel.getAdIds();
        }
        return info;
    }

    /**
     * Preloads only the first ad, and only when it has a positive landing page resource id and its
     * ad position id is "1" or "0"; every other ad in the batch is ignored here.
     */
    private static void preloadLandingPage(ArrayList<AdSDKAdapterModel> ads) {
        if (ads.size() > 0) {
            AdSDKAdapterModel ad = ads.get(0);
            if (ad != null && ad.getLandingPageResId() > 0 && ("1".equals(ad.getAdPositionId()) || "0".equals(ad.getAdPositionId()))) {
                LandingPageResData data = LandingPageResData.fromAdModel(ad);
                PreloadAdManager.getInstance().downloadLandingPage(data);
            }
        }
    }

    /**
     * Matches the same twelve log types as isExposureLogType.
     */
    private static boolean isExposureLogTypeAlt(SDKAdReportModel reportModel) {
        return "tingShow".equals(reportModel.getLogType())
                || "tingClick".equals(reportModel.getLogType())
                || "rtbEntryClick".equals(reportModel.getLogType())
                || "rtbEntryShow".equals(reportModel.getLogType())
                || "soundShow".equals(reportModel.getLogType())
                || "soundClick".equals(reportModel.getLogType())
                || "interact-click".equals(reportModel.getLogType())
                || "answerShow".equals(reportModel.getLogType())
                || "answerClick".equals(reportModel.getLogType())
                || "showOb".equals(reportModel.getLogType())
                || "clickOb".equals(reportModel.getLogType())
                || "audioMoreAdBar".equals(reportModel.getLogType());
    }

    /**
     * Same rule as fillAdPlayVersion: an ad play version that is already set, even to an empty
     * string, is kept.
     */
    private static void fillAdPlayVersionIfNeeded(SDKAdReportModel reportModel) {
        if (reportModel.getAdPlayVersion() == null) {
            String positionName = reportModel.getPositionName();
            if (!TextUtils.isEmpty(positionName) && ("share_float".equals(positionName)
                    || "operate_float".equals(positionName)
                    || "play_yellow_bar".equals(positionName)
                    || "native_play".equals(positionName)
                    || "play_skin".equals(positionName)
                    || "play_large".equals(positionName)
                    || "comment".equals(positionName)
                    || "forward_video".equals(positionName)
                    || "track_detail_relative_recommend".equals(positionName))) {
                if (XmAdSdk.getMainAppSelfConfig() != null) {
                    reportModel.setAdPlayVersion(XmAdSdk.getMainAppSelfConfig().adPlayVersion());
                }
            }
        }
    }

    /**
     * True for the same nine position names that the ad play version fill uses; null or empty
     * returns false.
     */
    private static boolean isPlayPosition(String positionName) {
        if (TextUtils.isEmpty(positionName)) {
            return false;
        }
        return "share_float".equals(positionName)
                || "operate_float".equals(positionName)
                || "play_yellow_bar".equals(positionName)
                || "native_play".equals(positionName)
                || "play_skin".equals(positionName)
                || "play_large".equals(positionName)
                || "comment".equals(positionName)
                || "forward_video".equals(positionName)
                || "track_detail_relative_recommend".equals(positionName);
    }

    /**
     * Returns null for a null argument or a preview ad, so callers that add the result directly
     * must exclude those cases first.
     */
    @WorkerThread
    public static AdDisplayInfo buildAdReport(Context context, AdSDKAdapterModel ad, SDKAdReportModel reportModel) {
        if (context == null || ad == null || reportModel == null) {
            return null;
        }
        if (ad.isPreviewAd()) {
            return null;
        }
        AdDisplayInfo displayInfo = createReportByType(reportModel);
        // When the model gives no positive show type, it is taken from the ad's show style: the
        // four listed styles map to 2, and any other style maps to 0.
        if (displayInfo.showType <= 0) {
            switch (ad.getShowStyle()) {
                case 7019:
                case 2821:
                case 23806:
                case 23804:
                    displayInfo.showType = 2;
                    break;
                default:
                    displayInfo.showType = 0;
                    break;
            }
        }
        displayInfo.slotId = ad.getSlotId();
        // Ads in position "138" are reported under slot "138" and "forward_video". The name is
        // also written back into the shared model, so every later record built from that model
        // carries "forward_video" and is no longer treated as "cate_list".
        if (isForwardVideoSlot(ad)) {
            displayInfo.slotId = "138";
            displayInfo.positionName = ("forward_video");
            reportModel.setPositionName("forward_video");
        }

        if (ad.getSlotShowReportExt() != null) {
            displayInfo.slotShowReportExt = ad.getSlotShowReportExt();
        }

        if (ad.getUserShowReportExt() != null) {
            displayInfo.userShowReportExt = ad.getUserShowReportExt();
        }

        if (ad.getAdpr() == null) {
            displayInfo.adpr = "";
        } else {
            displayInfo.adpr = ad.getAdpr();
        }
        // A nonzero ad id on the model takes priority over the ad's own id. With the negative flag
        // set, the absolute value is negated, so both 77 and -77 become "-77".
        if (reportModel.getAdid() != 0) {
            long adid = 0;
            if (reportModel.isAdIdIsNegative()) {
                adid = Math.abs(reportModel.getAdid()) * -1;
            } else {
                adid = reportModel.getAdid();
            }
            displayInfo.adItemId = adid + "";
        } else {
            int tmp = 0;
            if (reportModel.isAdIdIsNegative()) {
                tmp = Math.abs(ad.getAdid()) * -1;
            } else {
                tmp = ad.getAdid();
            }
            displayInfo.adItemId = (tmp + "");
        }
        displayInfo.adSource = ad.getAdtype() + "";
        displayInfo.androidId = DeviceUtils.getAndroidId(context);
        displayInfo.responseId = ad.getResponseId() + "";
        displayInfo.time = System.currentTimeMillis() + "";
        if (XmAdSdk.getInstance().config != null
                && XmAdSdk.getInstance().config.getXmSelfConfig() != null) {
            displayInfo.trackId = (XmAdSdk.getInstance().config.getXmSelfConfig().playingTrackId() + "");
        }

        // A show token is fetched from NonceManager for each record built, including the extra
        // "showOb" copies.
        displayInfo.showToken = NonceManager.getInstance().takeShowToken(ad);
        displayInfo.recSrc = (ad.getRecSrc());
        displayInfo.recTrack = (ad.getRecTrack());
        displayInfo.bucketIds = (ad.getBucketIds());
        displayInfo.adBucketIds = (ad.getAdBucketIds());
        if (ad.getCloseStyle() > 0) {
            displayInfo.closeStyle = ad.getCloseStyle();
        }
        // A null real link is sent as an empty string rather than left null.
        displayInfo.realLink = (ad.getRealLink() != null ? ad.getRealLink() : "");
        if (!TextUtils.isEmpty(ad.getAdPositionId())) {
            displayInfo.positionId = ad.getAdPositionId();
        }
        if (!TextUtils.isEmpty(ad.getHomeRank())) {
            displayInfo.homeRank = ad.getHomeRank();
        }
        // The animation is reported only when it is positive and not 100; for example, 3 is sent
        // as "3" and 100 is left unset.
        if (ad.getDisplayAnimation() > 0 && ad.getDisplayAnimation() != 100) {
            displayInfo.displayAnimation = ad.getDisplayAnimation() + "";
        }
        displayInfo.animationType = ad.getAnimationType();
        displayInfo.dspPositionId = ad.getDspPositionId();
        displayInfo.commonReportMap = ad.getCommonReportMap();
        if (ad.getStrongType() > 0) {
            displayInfo.strongType = ad.getStrongType();
        }

        // A game id derived from the ad replaces the one copied from the model in
        // createReportByType, but only when it is non-empty.
        String gameId = AdReportUrlBuilder.getGameId(ad);
        if (!TextUtils.isEmpty(gameId)) {
            displayInfo.gameId = gameId;
        }

        if (!TextUtils.isEmpty(reportModel.getAdIds())) {
            displayInfo.adIds = reportModel.getAdIds();
        }
        // Records flagged as produced inside the SDK are stamped with fixed SDK version and
        // channel constants.
        if (reportModel.isSDKInnerRecord()) {
            displayInfo.sdkVersion = "1.2.7";
            displayInfo.sdkChannel = "open_sdk";
            displayInfo.sdkJarVersion = "" + 10023;
        }
        if (reportModel.getRecordTime() > 0) {
            displayInfo.recordTime = reportModel.getRecordTime();
        }
        if (reportModel.getAppShadow() > 0) {
            displayInfo.appShadow = (reportModel.getAppShadow());
        }

        if (reportModel.getRecordTime() > 0) {
            displayInfo.recordTime = (reportModel.getRecordTime());
        }
        displayInfo.visibleParty = reportModel.isVisibleParty();

        return displayInfo;
    }

    private static boolean isForwardVideoSlot(AdSDKAdapterModel ad) {
        if (ad == null) {
            return false;
        }

        return "138".equals(ad.getAdPositionId());
    }
}
