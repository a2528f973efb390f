/*
 * Loads one Umeng native banner ad per request and turns it into a UmengNativeAdView. loadListAd
 * rejects destroyed Activities, builds an AdRequest and calls loadAds, which reports the request,
 * calls UMUnionSdk.loadNativeBannerAd and posts both SDK callbacks to the main thread through
 * mainHandler. On success the ad is rendered in onAdsLoaded, its view is tracked weakly in adRefs
 * and the view is handed to deliverAd; on failure reportLoadFailure reports and notifies the
 * display listener. The destroyed flag is shared across these steps: onDestroy sets it, loadListAd
 * clears it, and the callbacks read it to pick the report variant.
 */
package com.smart.system.advertisement.feed2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.umeng.message.api.UPushAdApi;
import com.umeng.union.UMNativeAD;
import com.umeng.union.UMUnionSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UmengFeedAd extends AdProvider<UMNativeAD> {

    static final String TAG = "c";

    /**
     * True after onDestroy, or when a success callback finds its Activity destroyed; load results
     * reported while it is true use the variant whose final argument is 3.
     */
    boolean destroyed = false;

    List<WeakReference<AdBaseView>> adRefs = Collections.synchronizedList(new LinkedList<>());

    public UmengFeedAd(Context context) {
        AdLog.debug(TAG, "MyTTFeedAd");
        destroyed = false;
    }

    public void loadListAd(Context context, String fromId, AdConfigData configData, JJAdManager.AdDisplayListener displayListener, AdPosition position, boolean needReport) {
        AdLog.debug(TAG, "loadListAd ->");
        // Clearing the flag lets a provider that was destroyed and then reused through the manager
        // load again.
        destroyed = false;
        if (context instanceof Activity) {
            if (JJAdManager.isDestroy(((Activity) context))) {
                if (displayListener != null) {
                    displayListener.onAdFailed(configData, "0", "isDestory");
                }
                return;
            }
        }
        AdRequest request = new AdRequest.AdRequestBuilder().setAdConfigData(configData).setPosId(fromId).setDisplayListener(displayListener).build();
        AdLog.debug(TAG, "缓存没广告，从UM拿广告 ");
        // Calls loadAds with needReport and isFirst both false, so the request is reported with
        // type 3, loading is left unchanged and a failure reaches onAdFailed.
        loadAds(request, context,  1, false,false);
    }


    @Override
    public void loadAds(AdRequest request, final Context context, int rewardType, boolean needReport, boolean isFirst) {
        // Returns at once when isFirst is true, so from here on isFirst is false and loading is
        // set only when needReport is true.
        if(isFirst){
            return;
        }
        if(needReport || isFirst){
            loading = true;
        }
        markRequestStart();
        final boolean finalNeedReport = needReport;
        final boolean finalIsFirst = isFirst;

        if(finalNeedReport){
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(),1);
        }else if(finalIsFirst){
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(),2);
        } else {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(),3);
        }
        UMUnionSdk.loadNativeBannerAd(new UPushAdApi.AdLoadListener<UMNativeAD>() {
            @Override
            public void onSuccess(UPushAdApi.AdType type, final UMNativeAD ad) {
                AdLog.debug(TAG,"onSuccess ->  "+ad.getTitle());
                // Moves the SDK callback onto the main thread before reporting and building the
                // view, since onAdsLoaded creates and binds views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecks the Activity because it may have been destroyed while the SDK
                        // was loading; the flag then stays set until the next loadListAd.
                        if(context instanceof Activity){
                            if(JJAdManager.isDestroy(((Activity) context))){
                                destroyed = true;
                            }
                        }
                        if(destroyed){
                            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(),true,"0","success",getRequestCost(),true,3);
                        }else{
                            if(finalIsFirst){
                                AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(),true,"0","success",getRequestCost(),true,2);
                            } else if(finalNeedReport){
                                AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(),true,"0","success",getRequestCost(),true,1);
                            } else {
                                AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(),true,"0","success",getRequestCost());
                            }

                        }

                        // Wraps the single ad in a list, and onAdsLoaded reads only element 0. The
                        // flags are passed by position, so finalNeedReport fills its
                        // needReturnCache parameter and finalIsFirst fills its needReport
                        // parameter.
                        List<UMNativeAD> data = new ArrayList<>();
                        data.add(ad);
                        onAdsLoaded(data, context, request, true, finalNeedReport, finalIsFirst);
                    }


                });

            }

            @Override
            public void onFailure(UPushAdApi.AdType type, String msg) {
                AdLog.debug(TAG,"onFailure ->  msg= "+msg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every SDK failure uses the fixed code -1010101, and listeners and
                        // reports receive its String form.
                        reportLoadFailure(-1010101,msg,context,request,finalNeedReport,finalIsFirst);
                    }
                });
            }
        });
    }

    private void reportLoadFailure(int i, String msg, Context context, AdRequest request, boolean finalNeedReport, boolean finalIsFirst) {
        if (destroyed) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(i), msg, getRequestCost(), true, 3);
        } else {
            if (finalIsFirst) {
                AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(i), msg, getRequestCost(), true, 2);
            } else if (finalNeedReport) {
                AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(i), msg, getRequestCost(), true, 1);
            } else {
                AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(i), msg, getRequestCost());
            }

        }
        // Worked case from loadListAd: needReport and isFirst are both false, so loading is
        // untouched and the else branch calls onAdFailed. A needReport load instead gets
        // onAdFinished(false, ...), and an isFirst-only load notifies no listener.
        if (finalIsFirst || finalNeedReport) {
            loading = false;
        }
        if (finalNeedReport) {
            if (request.getDisplayListener() != null) {
                request.getDisplayListener().onAdFinished(false, request.getAdConfigData(), String.valueOf(i), msg);
            }
        } else {
            if (!finalIsFirst) {
                if (request.getDisplayListener() != null) {
                    request.getDisplayListener().onAdFailed(request.getAdConfigData(), String.valueOf(i), msg);
                }
            }

        }
    }

    @Override
    public void onAdsLoaded(List<UMNativeAD> ads, Context context, AdRequest request, boolean inCache, boolean needReturnCache,boolean needReport) {
        // Uses the application context and the non-black theme for every view, and renders the ad
        // before deliverAd receives the view and the current destroyed flag.
        UmengNativeAdView nativeAdView = new UmengNativeAdView(context.getApplicationContext(), request.getAdConfigData(), request.getPosId(), false);
        nativeAdView.renderFeedView(ads.get(0),request.getDisplayListener());
        adRefs.add(new WeakReference<>(nativeAdView));
        deliverAd(context,request,needReturnCache,nativeAdView,ads.get(0),needReport,destroyed);
    }

    /**
     * Created with the main Looper when the instance is constructed, before the constructor body
     * runs; it is only used to post runnables, so handleMessage does nothing.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
        }
    };

    /**
     * Only logs; rendered views are not paused or resumed here.
     */
    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");

    }


    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    /**
     * Sets destroyed first so that callbacks running afterwards use the destroyed report variant,
     * then destroys each view still reachable and empties adRefs.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        destroyed = true;
        if (!adRefs.isEmpty()) {
            for (WeakReference<AdBaseView> ref : adRefs) {
                if (ref != null) {
                    AdLog.debug(TAG, "onDestroy call");
                    AdBaseView adView = ref.get();
                    if (adView != null) {
                        adView.onDestroy();
                    }
                    ref.clear();
                }
            }
            adRefs.clear();
        }
    }
}
