/*
 * Builds and sends the SDK's structured log records. createBaseLogger makes an IXmLogger through
 * ImportSDKHelper with the given operation type. It fills the fixed SDK version, jar version and
 * channel fields, plus the app id when the SDK config exists. createAdLogger and createModelLogger
 * start from that base and add the same response, position, ad id, ad source and common report map
 * fields, read from a FeedAd or from a BaseAdSDKAdapterModel. They also add the playing track and
 * album ids when the self config is present. sendLog is the common exit: it optionally mirrors the
 * record to a file, then emits it. The string constants are the operation types callers pass to
 * the factories.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IXmLogger;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public class AdLogHelper {

    public static final String EMPTY = "";

    public static final String ANCHOR_INFO_CLICK = "anchorInfoClick";
    public static final String SPLASH_RECORD = "splashRecord";
    public static final String TING_CLOSE = "tingClose";
    public static final String LANDING_PAGE_RES_LOAD = "landingPageResLoad";
    public static final String LANDING_PAGE_RECORD = "landingPageRecord";
    public static final String SPLASH_LONG_STYLE_PAGE = "splashLongStylePage";
    public static final String SPLASH_HINT_CLICK_DIALOG = "splashHintClickDialog";
    public static final String SPLASH_AD_SKIP = "splashAdSkip";
    public static final String DP_RECORD = "dpRecord";
    public static final String VIDEO_RECORD = "videoRecord";
    public static final String AD_VIRTUAL_SHOW = "adVirtualShow";
    public static final String AD_MATERIAL_STATUS = "adMaterialStatus";


    public static void sendLog(IXmLogger logger) {

        // The file copy happens only while Logger2.enabled is set; toLog() is called either way.
        if (Logger2.enabled) {
            Logger2.writeToFile("" + logger.getLogContent());
        }
        logger.toLog();
    }

    @NonNull
    public static IXmLogger createBaseLogger(String operationType) {

        IXmLogger logger = ImportSDKHelper.newXmLogger(EMPTY, operationType);

        XmAdSdk.InstanceHolder.getInstance();
        logger.put("sdkVersion", "1.2.7");
        XmAdSdk.InstanceHolder.getInstance();
        logger.put("sdkJarVersion", "" + 10023);
        XmAdSdk.InstanceHolder.getInstance();
        logger.put("sdkChannel", "open_sdk");

        // The app id is written under the EMPTY key, and only when the SDK config is non-null;
        // without a config the record lacks it.
        if (XmAdSdk.InstanceHolder.getInstance().config != null) {
            logger.put(EMPTY, XmAdSdk.InstanceHolder.getInstance().config.getAppId());
        }

        return logger;
    }

    @NonNull
    protected static IXmLogger createAdLogger(FeedAd ad, String operationType) {

        IXmLogger logger = createBaseLogger(operationType);

        // A null ad yields just the base fields rather than failing.
        if (ad == null) {
            return logger;
        }

        logger.put("responseId", ad.responseId + EMPTY);
        // positionId is taken from getShowTimeText() here, while createModelLogger uses
        // getAdPositionId().
        logger.put("positionId", ad.getShowTimeText());
        logger.put(EMPTY, ad.getAdid() + EMPTY);
        logger.put("adSource", ad.adType + EMPTY);
        logger.put("commonReportMap", ad.commonReportMap);

        // trackId and albumId need both the config and its self config; if either is null they are
        // left out.
        if (XmAdSdk.InstanceHolder.getInstance().config != null && XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig() != null) {
            logger.put("trackId", XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig().playingTrackId() + EMPTY);
            logger.put("albumId", XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig().playingAlbumId() + EMPTY);
        }

        return logger;
    }

    @NonNull
    protected static IXmLogger createModelLogger(BaseAdSDKAdapterModel model, String operationType) {

        IXmLogger logger = createBaseLogger(operationType);

        // Mirrors createAdLogger field for field through the adapter model's getters; a null model
        // also returns the bare base logger.
        if (model == null) {
            return logger;
        }

        logger.put("responseId", model.getResponseId() + EMPTY);
        logger.put("positionId", model.getAdPositionId());
        logger.put(EMPTY, model.getAdid() + EMPTY);
        logger.put("adSource", model.getAdtype() + EMPTY);
        logger.put("commonReportMap", model.getCommonReportMap());

        if (XmAdSdk.InstanceHolder.getInstance().config != null && XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig() != null) {
            logger.put("trackId", XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig().playingTrackId() + EMPTY);
            logger.put("albumId", XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig().playingAlbumId() + EMPTY);
        }

        return logger;
    }
}
