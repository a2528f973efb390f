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
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class AdEventReporter extends AdLogHelper implements DpCallbackListener {

    @Override
    public final void notifyAnchorInfoClick(FeedAd ad, String broadcasterId) {

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.ANCHOR_INFO_CLICK);
        logger.put("broadcasterId", broadcasterId);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyStateChanged(int adType, int type, int time, FeedAd ad) {

        if (ad == null) {
            return;
        }

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.SPLASH_RECORD);
        logger.putInt("scene", adType);
        logger.putBoolean("isLimitClick", (ad.clickableAreaType == 2));
        logger.putInt("jumpModeType", ad.jumpModeType);
        logger.put("jumpLightColor", ad.jumpLightColor);
        logger.putInt("skipTipPositionType", ad.skipTipPositionType);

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
        if (ad.jumpModeType == 4 || ad.jumpModeType == 14) {
            logger.putFloat("slideAreaRatio", JsonConfigStore.ConfigInstanceHolder.getInstance().getFloat("splashFlipArea", 1.0F));
            if (type > 0) {
                logger.putInt("slideDistance", type);
            }
        }
        if (ad.jumpModeType == 9 && time > 0) {
            logger.putInt("shakeSpeed", time);
        }
        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyLandingPageResLoad(int progress, long resLoadId, int status, int resLoadType, int type) {

        IXmLogger logger = AdLogHelper.createBaseLogger(AdLogHelper.LANDING_PAGE_RES_LOAD);
        logger.put(EMPTY, progress + EMPTY);
        logger.put("status", status + EMPTY);
        logger.put("realStatus", resLoadType + EMPTY);
        logger.put("landingPageResId", resLoadId + EMPTY);
        logger.put("interfaceType", type + EMPTY);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyModelDetail(BaseAdSDKAdapterModel adModel, long landingPageId, long firstCostTime, long costTime, long consumedTime, int totalTime, long resId, int status, String originUrl, String actualUrl, int type) {

        IXmLogger logger = AdLogHelper.createModelLogger(adModel, AdLogHelper.LANDING_PAGE_RECORD);
        logger.put("clickTime", landingPageId + EMPTY);
        logger.put("firstCompleteTime", firstCostTime + EMPTY);
        logger.put("completeTime", costTime + EMPTY);
        logger.put("closeTime", consumedTime + EMPTY);
        logger.put("intervalTime", (consumedTime - landingPageId) + EMPTY);
        logger.put("realLinkStatus", totalTime + EMPTY);
        logger.put("landingPageId", resId + EMPTY);
        logger.put("landingPageState", status + EMPTY);
        logger.put("landingPageUrl", originUrl);
        logger.put("currentPageUrl", actualUrl);
        logger.put("sequence", type + EMPTY);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifySplashSkip(FeedAd ad) {

        AdLogHelper.sendLog(AdLogHelper.createAdLogger(ad, AdLogHelper.SPLASH_AD_SKIP));
    }

    @Override
    public final void notifyVirtualShow(FeedAd ad, ReportState states) {

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.AD_VIRTUAL_SHOW);
        if (states != null) {
            logger.put("paused", states.clickReported + EMPTY);
            logger.put("duringPlay", states.showReported + EMPTY);
        }
        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyModelEvent(BaseAdSDKAdapterModel model, int errorCode, int linkUrl, int originUrl) {

        IXmLogger logger = AdLogHelper.createModelLogger(model, AdLogHelper.VIDEO_RECORD);
        logger.put("playStatus", errorCode + EMPTY);
        logger.put("playMs", linkUrl + EMPTY);
        logger.put("videoMs", originUrl + EMPTY);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyAdClosed(FeedAd ad) {

        AdLogHelper.sendLog(AdLogHelper.createAdLogger(ad, AdLogHelper.TING_CLOSE));
    }

    @Override
    public final void notifyHintDialogEvent(FeedAd ad, int errorCode, String errorMessage) {

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.SPLASH_HINT_CLICK_DIALOG);
        logger.put("popType", errorCode + EMPTY);
        if (!TextUtils.isEmpty(errorMessage)) {
            logger.put("dpAppName", errorMessage);
        }
        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyLongAdPageSelected(FeedAd ad, int errorCode) {

        IXmLogger logger = AdLogHelper.createAdLogger(ad, AdLogHelper.SPLASH_LONG_STYLE_PAGE);
        logger.put("bootUpOrder", errorCode + EMPTY);

        AdLogHelper.sendLog(logger);
    }

    @Override
    public final void notifyDpCallState(BaseAdSDKAdapterModel model, int errorCode, @Nullable String packageName, long linkUrl) {

        IXmLogger logger = AdLogHelper.createModelLogger(model, AdLogHelper.DP_RECORD);
        logger.put("appName", packageName);
        logger.put("packageName", packageName);
        logger.put("dpCallStatus", String.valueOf(errorCode));

        if (NetworkType.isNetworkAvailable(XmAdSdk.InstanceHolder.getInstance().context) || NetworkType.isWifi(XmAdSdk.InstanceHolder.getInstance().context) || NetworkType.isMobileNetwork(XmAdSdk.InstanceHolder.getInstance().context)) {
            logger.put("netStatus", "0");
        } else {
            logger.put("netStatus", "-1");
        }

        if (linkUrl > 0) {
            logger.put("dpliveTimes", String.valueOf(linkUrl));
        }

        AdLogHelper.sendLog(logger);
    }
}
