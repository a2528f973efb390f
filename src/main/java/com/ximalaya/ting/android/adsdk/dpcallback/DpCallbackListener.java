package com.ximalaya.ting.android.adsdk.dpcallback;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * Callbacks for deep-link calls, ad display and download progress.
 */
public interface DpCallbackListener {
   /**
    * State codes the ad flow passes through, from none through one to two.
    */
   int DP_STATE_NONE = 0;
   int DP_STATE_ONE = 1;
   int DP_STATE_TWO = 2;

   void notifyStateChanged(int scene, int slideDistance, int shakeSpeed, FeedAd ad);

   /**
    * percent is a whole-number percentage; the three sizes are ints, so files above
    * Integer.MAX_VALUE bytes cannot be reported.
    */
   void notifyProgress(int percent, long speed, int currentSize, int offsetSize, int totalSize);

   void notifyModelEvent(BaseAdSDKAdapterModel model, int eventCode, int startAt, int endAt);

   void notifyDpCallState(BaseAdSDKAdapterModel model, int dpCallState, @Nullable String msg, long timeStamp);

   void notifyModelDetail(BaseAdSDKAdapterModel model, long pushToAdsdkDuration, long loadTopViewDuration, long loadDpDatasDuration, long callDpDuration, int dpCallState, long timestamp, int adType, String pkgName, String materialId, int orderType);

   void notifySplashSkip(FeedAd ad);

   void notifyAdResult(FeedAd ad, AdReportHelper.ReportState state);

   void notifyAdStatus(FeedAd ad, int status);

   void notifyHintDialogEvent(FeedAd ad, int popType, String appName);

   void notifyAdClosed(FeedAd ad);

   void notifyAnchorInfoClick(FeedAd ad, String broadcasterId);
}
