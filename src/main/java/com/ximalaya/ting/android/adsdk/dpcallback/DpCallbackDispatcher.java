/*
 * Singleton listener that passes each DpCallbackListener callback to one delegate and does nothing
 * when no delegate is set. For deep-link call states it also sends GET requests without waiting
 * for them. State 201 hits the model's arouse URLs, and states 202 and 203 hit its arouse-fail
 * URLs. These requests go out only after the delegate has been notified. getInstance always
 * returns the one instance held by SingletonHolder.
 */
package com.ximalaya.ting.android.adsdk.dpcallback;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class DpCallbackDispatcher implements DpCallbackListener {
   /**
    * Receiver of all forwarded callbacks. While it is null, every notify method is a no-op, and
    * that includes the URL reporting in notifyDpCallState.
    */
   public DpCallbackListener delegate;

   /**
    * Private, so SingletonHolder.INSTANCE is the only instance built by this code.
    */
   private DpCallbackDispatcher() {
   }

   public static DpCallbackDispatcher getInstance() {
      return SingletonHolder.getInstance();
   }

   private void setDelegate(DpCallbackListener delegate) {
      this.delegate = delegate;
   }

   /**
    * Sends one asynchronous GET per URL in the model's arouse list, with every other request
    * argument null, so no callback is attached. A null model or an empty list sends nothing.
    */
   private static void reportDpArouseUrls(AdSDKAdapterModel adModel) {
      if (adModel != null && !AdCommonUtils.isCollectionEmpty(adModel.getThirdDpArouseUrl())) {
         for (String url : adModel.getThirdDpArouseUrl()) {
            ApiClient.getInstance().getAsync(url, null, null, null);
         }
      }

   }

   /**
    * Same as reportDpArouseUrls, but walks the arouse-fail list. A null model or an empty list
    * sends nothing.
    */
   private static void reportDpArouseFailUrls(AdSDKAdapterModel adModel) {
      if (adModel != null && !AdCommonUtils.isCollectionEmpty(adModel.getThirdDpArouseFailUrl())) {
         for (String url : adModel.getThirdDpArouseFailUrl()) {
            ApiClient.getInstance().getAsync(url, null, null, null);
         }
      }

   }

   @Override
   public final void notifyDpCallState(BaseAdSDKAdapterModel model, int dpCallState, @Nullable String packageName, long dpLiveTime) {
      // Logged at error level on every call, even when there is no delegate.
      Logger2.error("--------msg_dp", " -------- dp call 上报 --- dpCallState = " + dpCallState);
      if (this.delegate != null) {
         this.delegate.notifyDpCallState(model, dpCallState, packageName, dpLiveTime);
         // Reporting runs after the delegate call, so an exception from the delegate skips it. For
         // example, state 201 with an AdSDKAdapterModel sends its arouse URLs, while 202 or 203
         // send its fail URLs. Any other state, or a model that is only a BaseAdSDKAdapterModel,
         // sends nothing.
         if (dpCallState == 201) {
            if (model instanceof AdSDKAdapterModel) {
               AdSDKAdapterModel adModel = (AdSDKAdapterModel)model;
               reportDpArouseUrls(adModel);
            }
         } else if ((dpCallState == 203 || dpCallState == 202) && model instanceof AdSDKAdapterModel) {
            AdSDKAdapterModel adModel = (AdSDKAdapterModel)model;
            reportDpArouseFailUrls(adModel);
         }
      }

   }

   @Override
   public final void notifySplashSkip(FeedAd ad) {
      if (this.delegate != null) {
         this.delegate.notifySplashSkip(ad);
      }

   }

   @Override
   public final void notifyVirtualShow(FeedAd ad, AdReportHelper.ReportState state) {
      if (this.delegate != null) {
         this.delegate.notifyVirtualShow(ad, state);
      }

   }

   @Override
   public final void notifyLongAdPageSelected(FeedAd ad, int bootUpOrder) {
      if (this.delegate != null) {
         this.delegate.notifyLongAdPageSelected(ad, bootUpOrder);
      }

   }

   @Override
   public final void notifyHintDialogEvent(FeedAd ad, int popType, String appName) {
      if (this.delegate != null) {
         this.delegate.notifyHintDialogEvent(ad, popType, appName);
      }

   }

   @Override
   public final void notifyAdClosed(FeedAd ad) {
      if (this.delegate != null) {
         this.delegate.notifyAdClosed(ad);
      }

   }

   @Override
   public final void notifyAnchorInfoClick(FeedAd ad, String broadcasterId) {
      if (this.delegate != null) {
         this.delegate.notifyAnchorInfoClick(ad, broadcasterId);
      }

   }

   @Override
   public final void notifyModelDetail(BaseAdSDKAdapterModel model, long clickTime, long firstCompleteTime, long completeTime, long closeTime, int realLinkStatus, long landingPageResId, int landingPageState, String landingPageUrl, String currentPageUrl, int sequence) {
      if (this.delegate != null) {
         this.delegate.notifyModelDetail(model, clickTime, firstCompleteTime, completeTime, closeTime, realLinkStatus, landingPageResId, landingPageState, landingPageUrl, currentPageUrl, sequence);
      }

   }

   @Override
   public final void notifyModelEvent(BaseAdSDKAdapterModel model, int playStatus, int playMs, int videoMs) {
      if (this.delegate != null) {
         this.delegate.notifyModelEvent(model, playStatus, playMs, videoMs);
      }

   }

   @Override
   public final void notifyLandingPageResLoad(int progress, long resId, int status, int realStatus, int interfaceType) {
      if (this.delegate != null) {
         this.delegate.notifyLandingPageResLoad(progress, resId, status, realStatus, interfaceType);
      }

   }

   @Override
   public final void notifyStateChanged(int scene, int slideDistance, int shakeSpeed, FeedAd ad) {
      if (this.delegate != null) {
         this.delegate.notifyStateChanged(scene, slideDistance, shakeSpeed, ad);
      }

   }

   /**
    * Holder idiom: INSTANCE is built when this class is first initialized, which the JVM does once
    * and thread-safely on the first getInstance call.
    */
   public static final class SingletonHolder {
      private static final DpCallbackDispatcher INSTANCE = new DpCallbackDispatcher();

      private SingletonHolder() {
      }

      public static DpCallbackDispatcher getInstance() {
         return INSTANCE;
      }
   }
}
