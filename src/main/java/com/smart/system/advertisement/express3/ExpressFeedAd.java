/*
 * Loads one mediated native ad for a position and keeps it refreshed on a timer. loadAd stores the
 * request parameters in fields, and loadAdWhenConfigReady either requests at once when the SDK
 * config is loaded or registers configCallback to request once it arrives. requestFeedAd asks for
 * a single ad, and its callback hands the first ad to a NativeAdView2 renderer. The main-thread
 * handler re-runs loading from the stored fields with feedback=false every 30 seconds, so
 * refreshes reuse the renderer instead of notifying the listener. onDestroy unregisters the
 * callback, releases the loader and renderer, and stops the timer.
 */
package com.smart.system.advertisement.express3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.express4.NativeAdView2;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 穿山甲聚合 请求广告
 */
public class ExpressFeedAd extends AdProvider {

    private static final String logTag = "h";

    private Context context;
    private String positionId;
    private AdConfigData config;
    private JJAdManager.AdDisplayListener listener;
    private AdPosition position;

    List<WeakReference<AdBaseView>> viewRefs = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
    private int adCount = 1;
    private boolean destroyed = false;  //位置销毁

    private TTUnifiedNativeAd feedAd;
    private NativeAdView2 renderer;
    /**
     * The instance hash is the message code, so removeMessages and the check in handleMessage only
     * touch this provider's refresh messages; the same code is passed to renderAd.
     */
    public final int messageWhat = hashCode();
    /**
     * Bound to the main looper, so timed refreshes run on the main thread whichever thread posted
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == messageWhat) {
                AdLog.debug(logTag, "handleMessage" + messageWhat);
                // context is null after onDestroy, so a message that is still delivered then does
                // nothing.
                if (context == null) return;
                // feedback=false marks a refresh: a failure reschedules in 30 seconds instead of
                // calling onAdFailed, and the existing renderer is reused.
                loadAdWhenConfigReady(context, positionId, config, listener, position, false);
            }
        }
    };

    /**
     * The context argument is not kept; the context used for loading comes from loadAd.
     */
    public ExpressFeedAd(Context context) {
        AdLog.debug(logTag, "MyTTExpressFeedAd");
        destroyed = false;
    }


    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(logTag, "onDestroy ->");
        destroyed = true;
        // Unregistering stops configCallback from starting a request after destroy.
        TTMediationAdSdk.unregisterConfigCallback(configCallback);

        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
        if (renderer != null) {
            renderer.onDestroy();
        }
        if (handler != null) {
            handler.removeMessages(messageWhat);
            // With handler null, every later "handler != null" check skips scheduling, which ends
            // the refresh loop.
            handler = null;
        }
        // Statistics are uploaded only when loadAd has stored a context.
        if (context != null) {
            UploadStatisticsManager.getInstance(context.getApplicationContext()).uploadIfNeeded();
        }
        // Clearing context makes handleMessage and configLoad return early from now on.
        context = null;
    }

    public void loadAd(Context context, String positionId,
                       final AdConfigData config, final JJAdManager.AdDisplayListener listener, AdPosition position) {
        AdLog.debug(logTag, "loadExpressListAd ->");

        // A destroyed Activity fails at once with code "0", before any field is overwritten or
        // pending refresh removed.
        if (context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity) context)) {
                if (listener != null) {
                    listener.onAdFailed(config, "0", "isDestory");
                }
                return;
            }
        }
        if (handler != null) {
            // Drops a pending refresh so an old timer does not fire alongside the new load.
            handler.removeMessages(messageWhat);
        }
        this.context = context;
        this.positionId = positionId;
        this.config = config;
        this.listener = listener;
        this.position = position;

        loadAdWhenConfigReady(context, positionId, config, listener, position, true);
    }

    private void loadAdWhenConfigReady(Context context, String positionId, AdConfigData config,
                                       JJAdManager.AdDisplayListener listener, AdPosition position, boolean feedback) {
        if (TTMediationAdSdk.configLoadSuccess()) {      //config配置存在，直接去加载广告
            AdLog.debug(logTag, "load ad 当前config配置存在，直接加载广告");
            requestFeedAd(context, positionId, 1, config, listener, position, feedback);
        } else {
            AdLog.debug(logTag, "load ad 当前config配置不存在，正在请求config配置....");
            // configLoad later calls requestFeedAd with feedback=true from the stored fields, so a
            // refresh that finds no config is run as a first load.
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    private void requestFeedAd(final Context context, final String positionId, int adcount,
                               final AdConfigData config, final JJAdManager.AdDisplayListener listener,
                               AdPosition position, final boolean feedback) {

        // The request is reported before the Activity check, so a destroyed Activity still shows
        // as a request followed by a failed result.
        AdReporter.reportRequest(context, config, positionId, 3);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (JJAdManager.isDestroy(activity)) {
                AdReporter.reportLoadResult(context, config, positionId, false, 0,
                        "isDestory", getRequestCost());

                if (feedback && listener != null) {
                    listener.onAdFailed(config, "0", "isDestory");
                }
                if (handler != null) {
                    // Also cancels the refresh loop, since this Activity will not show the ad.
                    handler.removeMessages(messageWhat);
                }
                return;
            }
        }

        // Falls back to the smaller screen side converted to dp; for a 1080x2340 px screen the
        // 1080 px side is passed to px2dp.
        int width = position.getWidth() != 0 ? position.getWidth() : DensityUtils.px2dp(context, getMinScreenSize(context));
        // Each request destroys the previous loader before replacing it; onDestroy releases the
        // latest.
        if (feedAd != null) {
            feedAd.destroy();
        }
        feedAd = new TTUnifiedNativeAd(context, config.partnerPosId);

        //广告参数设置
        TTVideoOption videoOption = VideoOptionFactory.create();   //视频选项控制

        // The slot always asks for one ad, regardless of the adCount field, since only ads.get(0)
        // is rendered.
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(videoOption)
                .setImageAdSize(width, position.getHeight())
                .setAdCount(1)
                .build();

        // Marked just before loadAd so the getRequestCost values in the reports below measure this
        // SDK load.
        markRequestStart();
        feedAd.loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoadedFial(AdError adError) {
                if (context == null) return;
                AdReporter.reportLoadResult(context, config, positionId, false, adError.code,
                        adError.message, getRequestCost());

                // A first load reports failure to the listener and schedules nothing; a refresh
                // retries silently after 30 seconds.
                if (feedback) {
                    if (listener != null) {
                        listener.onAdFailed(config, String.valueOf(adError.code), adError.message);
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(messageWhat, 30000L);
                    }
                }
                AdLog.debug(logTag, "load feed ad error : " + adError.code + ", " + adError.message);
                if (feedAd != null)
                    AdLog.debug(logTag, "feed adLoadInfos: " + feedAd.getAdLoadInfoList().toString());
            }

            @Override
            public void onAdLoaded(List<TTNativeAd> ads) {
                AdLog.debug(logTag, "onAdLoaded ->");

                if (feedAd != null)
                    AdLog.debug(logTag, "feed adLoadInfos: " + feedAd.getAdLoadInfoList().toString());

                if (context == null) {
                    return;
                }

                if (ads == null || ads.isEmpty()) {
                    AdLog.info(logTag, "on FeedAdLoaded: ad is null!");
                    AdReporter.reportLoadResult(context, config, positionId, false, 0,
                            "no data", getRequestCost());

                    if (feedback) {
                        if (listener != null) {
                            listener.onAdFailed(config, "0", "no data");
                        }
                    }

                    if (!feedback && handler != null) {
                        handler.sendEmptyMessageDelayed(messageWhat, 30000L);
                    }
                    return;
                }

                for (TTNativeAd ad : ads) {
                    AdLog.debug(logTag, "adNetworkPlatformId: " + ad.getAdNetworkPlatformId() +
                            "   adNetworkRitId：" + ad.getAdNetworkRitId() + "   preEcpm: " + ad.getPreEcpm());
                    AdLog.debug(logTag, "ttNativeAd: " + ad.isExpressAd());
                }

                // A first load destroys the previous renderer and builds a new one; a refresh
                // keeps the renderer from an earlier first load and renders into it.
                if (feedback) {
                    if (renderer != null) {
                        renderer.onDestroy();
                    }
                }

                if (feedback)
                    renderer = new NativeAdView2(context, config, positionId);

                // Only the first ad is rendered; a null return is reported as "type error".
                NativeAdView2 temp = renderer.renderAd(ads.get(0), listener, position, handler, messageWhat);
                AdLog.debug(logTag, "on ExpFeedAdLoaded: success");
                if (temp != null) {
                    // The returned view becomes the renderer, so the next refresh renders into it.
                    renderer = temp;
                    AdReporter.reportLoadResult(context, config, positionId, true, 0, "success", getRequestCost());

                    if (handler != null) {
                        AdLog.debug(logTag, "sendMeaage");
                        // Each success schedules the next refresh 30 seconds later, until
                        // onDestroy removes the message and nulls the handler.
                        handler.sendEmptyMessageDelayed(messageWhat, 30000L);
                    }
                    AdLog.debug(logTag, "renderView success ->");
                    // Only a first load reports onAdLoaded; refreshed content replaces the view
                    // already handed out.
                    if (feedback && listener != null) {
                        listener.onAdLoaded(renderer);
                    }
                } else {
                    AdReporter.reportLoadResult(context, config, positionId, false, 0, "type error", getRequestCost());
                    if (feedback) {
                        if (listener != null) {
                            listener.onAdFailed(config, "0", "type error");
                        }
                    }
                    if (!feedback && handler != null) {
                        handler.sendEmptyMessageDelayed(messageWhat, 30000L);
                    }
                }
            }
        });

    }


    //聚合加载config 请求回调
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            AdLog.info(logTag, "load ad 在config 回调中加载广告");
            //config配置请求完成，加载广告
            if (context == null) return;

            // Loads from the fields stored by loadAd with feedback=true, so the listener gets the
            // result.
            requestFeedAd(context, positionId, adCount, config,
                    listener, position, true);
        }
    };

    //屏幕宽高中较小的一边
    private int getMinScreenSize(Context context) {
        // The smaller of width and height, so the same value results in portrait or landscape.
        int minWh = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        AdLog.debug(logTag, "min width = " + minWh);
        return minWh;
    }
}
