/*
 * Implemented by DpCallbackDispatcher, which forwards every method to a delegate implementation.
 * For notifyDpCallState it also fires tracking URLs.
 */
package com.ximalaya.ting.android.adsdk.dpcallback;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * Callbacks for deep-link calls and for ad, splash, video and landing-page events.
 */
public interface DpCallbackListener {
   /**
    * Interface fields, so they are implicitly public static final.
    */
   int DP_STATE_NONE = 0;
   int DP_STATE_ONE = 1;
   int DP_STATE_TWO = 2;

   void notifyStateChanged(int scene, int slideDistance, int shakeSpeed, FeedAd ad);

   void notifyLandingPageResLoad(int progress, long resId, int status, int realStatus, int interfaceType);

   void notifyModelEvent(BaseAdSDKAdapterModel model, int playStatus, int playMs, int videoMs);

   /**
    * packageName may be null. In the dispatcher, state 201 triggers arouse-URL reporting and 202
    * or 203 trigger fail-URL reporting, after this method has run on the delegate.
    */
   void notifyDpCallState(BaseAdSDKAdapterModel model, int dpCallState, @Nullable String packageName, long dpLiveTime);

   /**
    * Carries the timing and landing-page details of one ad interaction as flat parameters. The
    * dispatcher passes them on unchanged and in this order.
    */
   void notifyModelDetail(BaseAdSDKAdapterModel model, long clickTime, long firstCompleteTime, long completeTime, long closeTime, int realLinkStatus, long landingPageResId, int landingPageState, String landingPageUrl, String currentPageUrl, int sequence);

   void notifySplashSkip(FeedAd ad);

   void notifyVirtualShow(FeedAd ad, AdReportHelper.ReportState state);

   void notifyLongAdPageSelected(FeedAd ad, int bootUpOrder);

   void notifyHintDialogEvent(FeedAd ad, int popType, String appName);

   void notifyAdClosed(FeedAd ad);

   void notifyAnchorInfoClick(FeedAd ad, String broadcasterId);
}
