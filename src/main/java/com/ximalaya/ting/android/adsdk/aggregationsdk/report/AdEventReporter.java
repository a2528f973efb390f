/*
 * Turns ad lifecycle callbacks from the DpCallbackListener interface into log records. Each method
 * builds a logger through one of the inherited AdLogHelper factories, so it already carries the
 * SDK fields plus, for the ad or model variants, the ad's identifiers. It then adds event fields
 * and hands the logger to sendLog. Numbers are turned into strings by appending EMPTY before being
 * put, except where the typed putInt, putBoolean or putFloat is used. Apart from
 * notifyStateChanged, which returns early, a null ad or model still produces a log with only the
 * base fields.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IXmLogger;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper.ReportState;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackListener;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IJumpMode;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class AdEventReporter extends AdLogHelper implements DpCallbackListener {

    @Override
    public final void notifyAnchorInfoClick(FeedAd ad, String broadcasterId) {

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.ANCHOR_INFO_CLICK);
        logger.put("broadcasterId", broadcasterId);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyStateChanged(int scene, int slideDistance, int shakeSpeed, FeedAd ad) {

        // Unlike the other callbacks, a null ad sends no splash record at all.
        if (ad == null) {
            return;
        }

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.SPLASH_RECORD);
        logger.putInt("scene", scene);
        // isLimitClick is true only when clickableAreaType equals 2.
        logger.putBoolean("isLimitClick", (ad.clickableAreaType == 2));
        logger.putInt("jumpModeType", ad.jumpModeType);
        logger.put("jumpLightColor", ad.jumpLightColor);
        logger.putInt("skipTipPositionType", ad.skipTipPositionType);

        // Without an aroundTouchSize both keys are still written, as 0, so each splash record
        // carries them.
        if (ad.aroundTouchSize != null) {
            // 扩大点接触区域垂直方向上扩大的最大距离
            logger.putInt("aroundTouchVerticalSize", ad.aroundTouchSize.vertical);
            // 扩大点接触区域水平方向上扩大的最大距离
            logger.putInt("aroundTouchHorizontalSize", ad.aroundTouchSize.horizontal);
        } else {
            // 扩大点接触区域垂直方向上扩大的最大距离
            logger.putInt("aroundTouchVerticalSize", 0);
            // 扩大点接触区域水平方向上扩大的最大距离
            logger.putInt("aroundTouchHorizontalSize", 0);
        }
        // Slide jump modes also record the config value splashFlipArea, defaulting to 1.0 when
        // unset. slideDistance is added only when positive, so a distance of 0 or below leaves it
        // out.
        if (ad.jumpModeType == IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP || ad.jumpModeType == IJumpMode.MODE_SLIDE_JUMP_TEST) {
            logger.putFloat("slideAreaRatio", JsonConfigStore.ConfigInstanceHolder.getInstance().getFloat("splashFlipArea", 1.0F));
            if (slideDistance > 0) {
                logger.putInt("slideDistance", slideDistance);
            }
        }
        // shakeSpeed is logged only for the shake mode and only when above 0.
        if (ad.jumpModeType == IJumpMode.MODE_YAO_YI_YAO && shakeSpeed > 0) {
            logger.putInt("shakeSpeed", shakeSpeed);
        }
        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyLandingPageResLoad(int progress, long resId, int status, int realStatus, int interfaceType) {

        IXmLogger logger = AdLogHelper.createBaseLogger(AdLogHelper.LANDING_PAGE_RES_LOAD);
        // progress is stored under the EMPTY key, while the other values get named keys.
        logger.put(EMPTY, progress + EMPTY);
        logger.put("status", status + EMPTY);
        logger.put("realStatus", realStatus + EMPTY);
        logger.put("landingPageResId", resId + EMPTY);
        logger.put("interfaceType", interfaceType + EMPTY);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyModelDetail(BaseAdSDKAdapterModel adModel, long clickTime, long firstCompleteTime, long completeTime, long closeTime, int realLinkStatus, long landingPageResId, int landingPageState, String landingPageUrl, String currentPageUrl, int sequence) {

        IXmLogger logger = AdLogHelper.createModelLogger(adModel, AdLogHelper.LANDING_PAGE_RECORD);
        logger.put("clickTime", clickTime + EMPTY);
        logger.put("firstCompleteTime", firstCompleteTime + EMPTY);
        logger.put("completeTime", completeTime + EMPTY);
        logger.put("closeTime", closeTime + EMPTY);
        // intervalTime is closeTime minus clickTime; for example, a click at 2000 and a close at
        // 5000 give 3000. It is negative if closeTime is smaller.
        logger.put("intervalTime", (closeTime - clickTime) + EMPTY);
        logger.put("realLinkStatus", realLinkStatus + EMPTY);
        logger.put("landingPageId", landingPageResId + EMPTY);
        logger.put("landingPageState", landingPageState + EMPTY);
        logger.put("landingPageUrl", landingPageUrl);
        logger.put("currentPageUrl", currentPageUrl);
        logger.put("sequence", sequence + EMPTY);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifySplashSkip(FeedAd ad) {

        AdLogHelper.sendLog(AdLogHelper.createAdLogger(ad, AdLogHelper.SPLASH_AD_SKIP));
    }

    @Override
    public final void notifyVirtualShow(FeedAd ad, ReportState state) {

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.AD_VIRTUAL_SHOW);
        // With a null state neither key is written; paused takes clickReported and duringPlay
        // takes showReported, as mapped here.
        if (state != null) {
            logger.put("paused", state.clickReported + EMPTY);
            logger.put("duringPlay", state.showReported + EMPTY);
        }
        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyModelEvent(BaseAdSDKAdapterModel model, int playStatus, int playMs, int videoMs) {

        IXmLogger logger = AdLogHelper.createModelLogger(model, AdLogHelper.VIDEO_RECORD);
        logger.put("playStatus", playStatus + EMPTY);
        logger.put("playMs", playMs + EMPTY);
        logger.put("videoMs", videoMs + EMPTY);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyAdClosed(FeedAd ad) {

        AdLogHelper.sendLog(AdLogHelper.createAdLogger(ad, AdLogHelper.TING_CLOSE));
    }

    @Override
    public final void notifyHintDialogEvent(FeedAd ad, int popType, String appName) {

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.SPLASH_HINT_CLICK_DIALOG);
        logger.put("popType", popType + EMPTY);
        // dpAppName is added only when appName is non-empty.
        if (!TextUtils.isEmpty(appName)) {
            logger.put("dpAppName", appName);
        }
        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyLongAdPageSelected(FeedAd ad, int bootUpOrder) {

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.SPLASH_LONG_STYLE_PAGE);
        logger.put("bootUpOrder", bootUpOrder + EMPTY);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyDpCallState(BaseAdSDKAdapterModel model, int dpCallState, @Nullable String packageName, long dpLiveTime) {

        IXmLogger logger = AdLogHelper.createModelLogger(model, AdLogHelper.DP_RECORD);
        // The same package name fills both appName and packageName, and it may be null, as the
        // parameter allows.
        logger.put("appName", packageName);
        logger.put("packageName", packageName);
        logger.put("dpCallStatus", String.valueOf(dpCallState));

        // netStatus is 0 if any of the three network checks passes, and -1 only when all three
        // fail.
        if (NetworkType.isNetworkAvailable(XmAdSdk.InstanceHolder.getInstance().context) || NetworkType.isWifi(XmAdSdk.InstanceHolder.getInstance().context) || NetworkType.isMobileNetwork(XmAdSdk.InstanceHolder.getInstance().context)) {
            logger.put("netStatus", "0");
        } else {
            logger.put("netStatus", "-1");
        }

        // dpliveTimes is omitted when dpLiveTime is zero or negative.
        if (dpLiveTime > 0) {
            logger.put("dpliveTimes", String.valueOf(dpLiveTime));
        }

        AdLogHelper.sendLog(logger);
    }
}
