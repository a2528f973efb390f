/*
 * Loads one native interaction ad into a FeedAdView2 that is created hidden before the request and
 * shown only after an ad arrives. A successful load is reported first. Then, unless onDestroy has
 * already run, the first ad is shown in the view, the view is made visible and handed to the
 * listener. onDestroy drops the loader, sets the destroyed flag read by the callback, and destroys
 * the views still held as weak references in adViews.
 */
package com.smart.system.advertisement.express2;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.feed.FeedAdView2;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class InteractionAd extends AdProvider {
    private static final String TAG = "m";
    private TTAdNative adNative;

    private boolean destroyed = false;

    private List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());

    public InteractionAd(Context context) {

        adNative = TTSdkHelper.getAdManager().createAdNative(context);
        destroyed = false;
    }

    public void loadInteractionAd(final String posId, Context mContext, final AdConfigData adConfigData, final JJAdManager.AdDisplayListener listener) {
        AdLog.debug(TAG, "loadInteractionAd ->");

        // The view uses the application context, not the caller's, and exists before the request,
        // so one view is built per call even when the load fails.
        final FeedAdView2 adView =  new FeedAdView2(mContext.getApplicationContext(), adConfigData, posId);
        adView.setVisibility(View.GONE);

        // The accepted image size is the full display in pixels, e.g. 1080x2340 on such a screen;
        // unlike the other loaders, no ad count is set.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfigData.getPartnerPosId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels)
                .setNativeAdType(AdSlot.TYPE_INTERACTION_AD)
                .build();
        // The request timer restarts just before loading, so each callback reports the cost of
        // this request.
        markRequestStart();
        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.debug(TAG, "onError -> code= " + code + ", msg= " + message);
                AdReporter.reportLoadResult(mContext,adConfigData,posId,false,code,message,getRequestCost());
                if (listener != null) {
                    listener.onAdFailed(adConfigData, String.valueOf(code), message);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // A null or empty list, or a null first element, is a no-fill failure with code 0.
                if(list == null || list.isEmpty() || list.get(0) == null){
                    AdLog.debug(TAG, "onNativeAdLoad -> no ad");
                    AdReporter.reportLoadResult(mContext,adConfigData,posId,false,0,"no data",getRequestCost());
                    if (listener != null) {
                        listener.onAdFailed(adConfigData, String.valueOf(0), "no data");
                    }
                    return;
                }

                AdLog.debug(TAG, "onNativeAdLoad -> " + list.get(0).getTitle());
                AdReporter.reportLoadResult(mContext,adConfigData,posId,true,0,"success",getRequestCost());
                // Because success is reported before this check, a late result still counts as
                // loaded, but the listener then gets neither onAdLoaded nor onAdFailed.
                if (destroyed) {
                    return;
                }
                if (adView != null) {

                    // show binds the first ad and the listener to the view; only then is the view
                    // made visible.
                    adView.show(list.get(0), listener,adConfigData,posId);
                    adView.setVisibility(View.VISIBLE);
                }

                // The view is tracked only when a listener exists, so without one onDestroy does
                // not destroy it.
                if (listener != null) {
                    adViews.add(new WeakReference<AdBaseView>(adView));
                    listener.onAdLoaded(adView);
                }
            }
        });
    }


    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");

    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");

    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        if(adNative != null){
            adNative = null;
        }
        // destroyed is read by onNativeAdLoad, so a late result is neither shown nor tracked.
        destroyed = true;

        // Each live view is destroyed and every reference cleared, then the list is emptied so a
        // repeated onDestroy does nothing.
        if(!adViews.isEmpty()){
            for(final WeakReference<AdBaseView> wrefView : adViews){
                if(wrefView != null){
                    AdLog.debug(TAG, "onDestroy1111");
                    AdBaseView adView = wrefView.get();
                    if(adView != null){
                        adView.onDestroy();
                    }
                    wrefView.clear();
                }
            }
            adViews.clear();
        }
    }
}
