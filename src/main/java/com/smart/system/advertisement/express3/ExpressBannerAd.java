/*
 * Loads one mediated banner ad for a position, places it in a BannerAdView container and hands
 * that container to a display listener. loadExpressAd stores the activity, position id, config,
 * position and listener in fields. It then calls loadBanner at once if the mediation SDK config is
 * ready, or registers configCallback so loadBanner runs later from those stored fields. loadBanner
 * builds a new TTBannerViewAd, attaches an interaction listener and a load callback, and requests
 * the ad; the callbacks report each outcome through AdReporter and forward it to the listener.
 * onDestroy unregisters the config callback, destroys the banner, empties the container and drops
 * the activity reference.
 */
package com.smart.system.advertisement.express3;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.banner.TTAdBannerListener;
import com.bytedance.msdk.api.banner.TTAdBannerLoadCallBack;
import com.bytedance.msdk.api.banner.TTBannerViewAd;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.express4.BannerAdView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

/**
 * Banner 广告
 */
public class ExpressBannerAd extends AdProvider<TTBannerViewAd> {
    private static final String TAG = "d";
    private String posId;
    private AdConfigData configData;
    /**
     * 当前context
     */
    private Activity activity;
    /**
     * 是否正在加载广告
     */
    boolean loading = false;
    /**
     * Listener from the most recent loadExpressAd call; configCallback and onAdShowFail read it
     * back from this field rather than from a captured argument.
     */
    private JJAdManager.AdDisplayListener loadListener;
    private AdPosition position;
    boolean hasAdShown = false;

    /**
     * Replaced by a new instance on every loadBanner call, so onDestroy destroys only the most
     * recently created banner.
     */
    private TTBannerViewAd bannerAd;
    /**
     * Wall-clock milliseconds of the most recent load the SDK reported as successful, written in
     * onAdLoaded.
     */
    private long lastLoadTime = 0L;
    private JJAdManager.AdDisplayListener retryListener;
    /**
     * Created on the first load that yields a banner view and reused afterwards: each later
     * successful load clears it and shows the new view in the same container.
     */
    private BannerAdView bannerContainer;

    private boolean firstLoad = true;
    /**
     * The context argument is not kept; the activity arrives later through loadExpressAd.
     */
    public ExpressBannerAd(Context context) {
        AdLog.debug(TAG,"TTExpressBanner ->");

    }

    @Override
    public void onResume() {
        AdLog.debug(TAG,"onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG,"onPause ->");

    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG,"onDestroy ->");
        // Unregistering first keeps a config load that arrives after destruction from running
        // loadBanner with the fields this method clears below.
        TTMediationAdSdk.unregisterConfigCallback(configCallback);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (retryListener != null) {
            retryListener = null;
        }
        // Removing the dislike listener and the ad view before dropping the reference leaves no ad
        // content or callback in a container the host layout may still hold.
        if (bannerContainer != null) {
            bannerContainer.setMdisLikeLinstener(null);
            bannerContainer.clearAdView();
            bannerContainer = null;
        }
        hasAdShown = false;
        // Statistics are flushed while activity is still set, because the next line nulls it.
        UploadStatisticsManager.getInstance(activity).uploadIfNeeded();
        activity = null;

    }

    /**
     * The force argument is not passed on; both paths call loadBanner with false. The instanceof
     * test is false for null, so a null activity skips the destroyed check and is stored as it is.
     */
    public void loadExpressAd(Activity activity, String posId, AdConfigData configData, JJAdManager.AdDisplayListener loadListener,
                         AdPosition position, boolean force) {
        AdLog.debug(TAG,"loadExpressAd ->");
        if (activity instanceof  Activity) {
            if (JJAdManager.isDestroy(activity)) {
                if (loadListener != null) {
                    loadListener.onAdFailed(configData, "0", "isDestory");
                }
                return;
            }
        }
        // Fields are stored before choosing a path because configCallback may run later and reads
        // these fields, not the parameters.
        this.activity =activity;
        this.configData = configData;
        this.posId = posId;
        this.position = position;
        this.loadListener = loadListener;

        if (TTMediationAdSdk.configLoadSuccess()) {
            AdLog.debug(TAG, "load ad \u5f53\u524dconfig\u914d\u7f6e\u5b58\u5728\uff0c\u76f4\u63a5\u52a0\u8f7d\u5e7f\u544a");
            loadBanner(activity, posId, configData, loadListener, position, false);
        } else {
            AdLog.debug(TAG, "load ad \u5f53\u524dconfig\u914d\u7f6e\u4e0d\u5b58\u5728\uff0c\u6b63\u5728\u8bf7\u6c42config\u914d\u7f6e....");
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }


    /**
     * Loads with whatever the fields hold when config arrives, so a second loadExpressAd before
     * that moment changes what gets loaded.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            AdLog.debug(TAG, "load ad \u5728config \u56de\u8c03\u4e2d\u52a0\u8f7d\u5e7f\u544a");
            loadBanner(activity, posId, configData, loadListener, position, false);
        }
    };

    /**
     * Returns the shorter screen side in pixels so the default width is the same in portrait and
     * landscape; for a 1080 by 2340 screen it returns 1080.
     */
    private int getMinWidth(Context context) {
        int minWidth = 0;

        int widthPixels = ScreenUtils.getScreenWidth(context);
        int heightPixels = ScreenUtils.getScreenHeight(context);

        minWidth = Math.min(widthPixels, heightPixels);

        AdLog.debug(TAG, "min width = " + minWidth);

        return minWidth;
    }



    private void loadBanner(Activity activity, String posId, AdConfigData configData, JJAdManager.AdDisplayListener loadListener,
                            AdPosition position, boolean force) {
        // The request is reported before the destroyed check, so a destroyed activity yields a
        // request report followed by a failed load result with code 0.
        AdReporter.reportRequest(activity, configData, posId, 3);
        if (activity instanceof  Activity) {
            if (JJAdManager.isDestroy(activity)) {
                AdReporter.reportLoadResult(activity, configData, posId, false, 0, "isDestory", getRequestCost());
                if (loadListener != null) {
                    loadListener.onAdFailed(configData, "0", "isDestory");
                }
                return;
            }
        }

        TTAdBannerLoadCallBack loadCallBack;

        // Zero in the position means unset: width then falls back to the shorter screen side
        // passed through px2dp, and height falls back to 90.
        int width = position.getWidth() != 0 ? position.getWidth() : DensityUtils.px2dp(activity, getMinWidth(activity));
        int height = position.getHeight() != 0 ? position.getHeight() : 90;

        bannerAd = new TTBannerViewAd(activity, configData.partnerPosId);
        //设置广告轮播时间
        bannerAd.setRefreshTime(30);
        //允许显示关闭按钮
        bannerAd.setAllowShowCloseBtn(true);
        //设置广告互动监听回调
        bannerAd.setTTAdBannerListener(new TTAdBannerListener() {
            @Override
            public void onAdShow() {
                AdLog.debug(TAG,"onAdShow");
                // activity here is the captured loadBanner argument, which shadows the field, so
                // it is null only when loadBanner itself got null; onDestroy clearing the field
                // does not affect it.
                if (activity == null) {
                    return;
                }
                AdReporter.reportExposure(activity, configData, posId);
                if(loadListener!=null){
                    loadListener.onAdExposure();
                }
            }

            @Override
            public void onAdShowFail(AdError adError) {
                // 展示失败时用当前保存的参数重新加载
                loadBanner(ExpressBannerAd.this.activity, ExpressBannerAd.this.posId, ExpressBannerAd.this.configData,
                        ExpressBannerAd.this.loadListener, ExpressBannerAd.this.position, false);
            }

            @Override
            public void onAdClicked() {
                AdLog.debug(TAG, "onAdClicked");
                if (activity == null) {
                    return;
                }
                AdReporter.reportClick(activity, configData, posId);
                if(loadListener!=null){
                    loadListener.onAdClick();
                }
            }

            @Override
            public void onAdOpened() {
                AdLog.debug(TAG, "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                AdLog.debug(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                AdLog.debug(TAG, "onAdClosed");
                if (activity == null) {
                    return;
                }
                // The container is emptied before the close is reported, so the banner leaves the
                // screen as soon as the user closes it; statistics are flushed last.
                bannerContainer.clearAdView();
                AdReporter.reportClose(activity, configData, posId);
                if(loadListener!=null){
                    loadListener.onAdDismissed();
                }
                UploadStatisticsManager.getInstance(activity).uploadIfNeeded();



            }
        });

        loadCallBack = new TTAdBannerLoadCallBack() {
            /**
             * 广告加载失败
             */
            @Override
            public void onAdFailedToLoad(AdError adError) {
                AdLog.debug(TAG, "load banner ad error : " + adError.code + ", " + adError.message);
                if (activity == null) {
                    return;
                }
                AdReporter.reportLoadResult(activity, configData, posId, false, adError.code, adError.message,getRequestCost());
                // Clearing the container keeps an earlier banner from staying on screen after a
                // later load fails.
                if (ExpressBannerAd.this.bannerContainer != null) {
                    ExpressBannerAd.this.bannerContainer.clearAdView();
                }

                if (loadListener != null) {
                    loadListener.onAdFailed(configData, String.valueOf(adError.code), adError.message);
                }
                // loading is reset on this path only; the success path leaves it unchanged.
                loading = false;
                if (bannerAd != null) {
                    AdLog.debug(TAG, "banner adLoadInfo:" + bannerAd.getAdLoadInfoList().toString());
                }
            }
            //广告加载成功
            @Override
            public void onAdLoaded() {
                AdLog.debug(TAG, "banner load success ");
                if (activity == null) {
                    return;
                }
                if (bannerAd != null) {
                    AdLog.debug(TAG, "banner adLoadInfo:" + bannerAd.getAdLoadInfoList().toString());
                }
                AdReporter.reportLoadResult(activity, configData, posId, true, 0, "success", getRequestCost());
                // Recorded before the banner view is checked, so the null-view failure path below
                // still updates it.
                lastLoadTime = System.currentTimeMillis();
                if (bannerAd != null) {
                    //实际填充的广告平台、代码位id 和预估ecpm
                    AdLog.debug(TAG, "adNetworkPlatformId: " + bannerAd.getAdNetworkPlatformId() + "   adNetworkRitId\uff1a"
                            + bannerAd.getAdNetworkRitId() + "   preEcpm: " + bannerAd.getPreEcpm());
                    View bannerView = bannerAd.getBannerView();

                    // A null view counts as a failure: a failed load result is reported after the
                    // success report above, and the listener gets onAdFailed with code 0 instead
                    // of onAdLoaded.
                    if (bannerView != null) {
                        if (bannerContainer == null) {
                            // The application context keeps the container from holding the
                            // activity it is created for.
                            bannerContainer = new BannerAdView(activity.getApplicationContext(), configData, posId);
                        }
                        // Clearing first removes any previous banner view, so the container holds
                        // only the newly loaded one.
                        bannerContainer.clearAdView();
                        bannerContainer.showBannerView(bannerView, false);
                        bannerContainer.setVisibility(View.VISIBLE);
                        if (loadListener != null) {
                            loadListener.onAdLoaded(bannerContainer);
                        }
                    }else{
                        AdReporter.reportLoadResult(activity, configData, posId, false, 0, "ad is null", getRequestCost());
                        if(bannerContainer!=null){
                            bannerContainer.clearAdView();
                        }
                        if (loadListener != null) {
                            loadListener.onAdFailed(configData, "0", "ad is null");
                        }
                    }

                } else {
                    AdReporter.reportLoadResult(activity, configData, posId, false, 0, "ad is null", getRequestCost());
                    if (bannerContainer != null) {
                        bannerContainer.clearAdView();
                    }
                    if (loadListener != null) {
                        loadListener.onAdFailed(configData, "0", "ad is null");
                    }

                }
            }
        };
        //请求广告
        markRequestStart();
        // The slot carries the width and height computed above; markRequestStart runs just before
        // it so getRequestCost in the callbacks measures from this request.
        AdSlot adSlot = new AdSlot.Builder()
                .setAdStyleType(1)
                .setBannerSize(6)
                .setImageAdSize(width, height)
                .build();

        // Results arrive in loadCallBack, whose onAdLoaded fills bannerContainer and passes it to
        // the listener.
        bannerAd.loadAd(adSlot, loadCallBack);
    }
}
