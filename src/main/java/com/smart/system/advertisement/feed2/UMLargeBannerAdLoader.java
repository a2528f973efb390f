/*
 * Requests one Umeng native large banner ad and renders it as a UMBigImageAdView card that the
 * AdProvider base class delivers. loadListAd rejects a destroyed Activity, builds an AdRequest and
 * calls loadAds. loadAds reports the request, calls UMUnionSdk.loadNativeLargeBannerAd and posts
 * the SDK's success or failure callback to the main thread. On success, onAdsLoaded renders the
 * card, keeps a weak reference to it in adViews and hands it to deliverAdViews; on failure,
 * reportLoadFailure reports the error and answers the listener. The destroyed flag is shared by
 * these steps: onDestroy sets it, loadListAd clears it, and result reporting and delivery read it.
 */
package com.smart.system.advertisement.feed2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.smart.system.advertisement.AdBaseView;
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

public class UMLargeBannerAdLoader extends AdProvider<UMNativeAD>{
	static final String TAG = "e";
	/**
	 * Holds weak references to the cards built by onAdsLoaded, so onDestroy can release the cards
	 * still alive while this loader does not keep them in memory.
	 */
	List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
	/**
	 * Read on the main thread when a result arrives, which lets a load finishing after onDestroy
	 * be told apart from a live one.
	 */
	boolean destroyed = false;

	/**
	 * Only posted Runnables run through this main-looper handler, which keeps SDK results off the
	 * SDK's callback thread.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {}
	};
	public UMLargeBannerAdLoader(Context context){
		AdLog.debug(TAG,"MyTTFeedAd");
		this.destroyed = false;
	}

	@Override
	public void onPause() {
		AdLog.debug(TAG,"onPause ->");
	}

	@Override
	public void onResume() {
		AdLog.debug(TAG,"onResume ->");
	}

	@Override
	public void onDestroy() {
		AdLog.debug(TAG,"onDestroy ->");
		// Set first, so a load result still in flight is reported and delivered as destroyed.
		this.destroyed = true;

		if(!adViews.isEmpty()){
			for(WeakReference<AdBaseView> temp: adViews){
				if(temp != null){
					AdLog.debug(TAG,"onDestroy1111");
					AdBaseView adView = temp.get();
					// A card whose referent was already collected is skipped and only its
					// reference is cleared.
					if(adView != null){
						adView.onDestroy();
					}
					temp.clear();
				}
			}
			// With the list emptied, a repeated onDestroy does no further work.
			adViews.clear();
		}
	}

	public void loadListAd(Context context, String fromId, int count,
						   AdConfigData adConfigData, boolean isExpress, JJAdManager.AdLoadListener listener) {
		AdLog.debug(TAG,"loadListAd ->");
		// Clears the flag that an earlier onDestroy set, so this new load counts as live.
		this.destroyed = false;

		//如果不是Activity或者Activity没销毁时调用广告
		if (context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
			// Only a destroyed Activity reaches this point; the listener gets null ads with code
			// "0" and message "isDestory", and no SDK call is made.
			if(listener != null){
				listener.onAdsLoaded(null,adConfigData,"0","isDestory");
			}
			return;
		}
		AdRequest request = new AdRequest.AdRequestBuilder()
				.setAdConfigData(adConfigData).setPosId(fromId).setLoadListener(listener)
				.build();

		AdLog.debug(TAG,"缓存没广告，从UM拿广告 ");
		// Both flags are false, which makes this a direct request: it is reported as type 3 and
		// answered through onAdsLoaded on the listener.
		loadAds(request, context, count, false, false);
	}

	@Override
	public void loadAds(final AdRequest request, final Context context, int count, final boolean isCacheRequest, final boolean isPreload){

		// Preload requests return before markRequestStart and before any report, so the listener is
		// never called for them. That makes the isPreload branches below unreachable from this
		// path.
		if(isPreload){ //在大型Banner广告请求上，不做预加载处理
			return;
		}
		if (isCacheRequest || isPreload) {
			loading = true;
		}

		// Marks the start time that getRequestCost measures when the result is reported.
		markRequestStart();
		// The request report uses code 1 for a cache request, 2 for a preload and 3 for a direct
		// request.
		if(isCacheRequest){
			AdReporter.reportRequest(context,request.getAdConfigData(), request.getPosId(),1);
		}else if(isPreload){
			AdReporter.reportRequest(context,request.getAdConfigData(), request.getPosId(),2);
		}else {
			AdReporter.reportRequest(context,request.getAdConfigData(), request.getPosId(),3);
		}

		UMUnionSdk.loadNativeLargeBannerAd(new UPushAdApi.AdLoadListener<UMNativeAD>() {
			@Override
			public void onSuccess(UPushAdApi.AdType pAdType, UMNativeAD umNativeAD) {
				AdLog.debug(TAG, "onSuccess ->  " + umNativeAD.getTitle());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Because destroyed is checked before the request kind, any success after
						// onDestroy is reported with type 3.
						if(destroyed){
							AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), true, "0", "success",getRequestCost(),true,3);
						}else if(isPreload){
							AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), true, "0", "success",getRequestCost(),true,2);
						}else if(isCacheRequest){
							AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), true, "0", "success",getRequestCost(),true,1);
						}else {
							AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), true, "0", "success",getRequestCost());
						}
						// The single returned ad becomes a one-item list, and fromNetwork is
						// passed as true.
						List<UMNativeAD> list=new ArrayList<UMNativeAD>();
						list.add(umNativeAD);
						onAdsLoaded(list, context, request, true, isCacheRequest, isPreload);
					}
				});
			}

			@Override
			public void onFailure(UPushAdApi.AdType adType, final String msg) {
				AdLog.debug(TAG, "onFailure ->  msg= " + msg);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The SDK gives no error code here, so a fixed code is reported and passed
						// to the listener.
						reportLoadFailure(-1010101,msg,context, request,isCacheRequest, isPreload);
					}
				});
			}
		});
	}

	//该方法上报结果和回调结果
	private void reportLoadFailure(int errorCode, String msg, Context context,AdRequest request,boolean isCacheRequest, boolean isPreload) {
		// The report type is picked in the same order as on success: destroyed gives 3, preload 2,
		// cache 1, and otherwise the overload without a type is used.
		if(destroyed){
			AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), msg,getRequestCost(),true,3);
		}else if(isPreload){
			AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), msg,getRequestCost(),true,2);
		}else if(isCacheRequest){
			AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), msg,getRequestCost(),true,1);
		}else {
			AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), msg,getRequestCost());
		}

		// Clears the loading flag that loadAds set for cache and preload requests.
		if (isCacheRequest || isPreload) {
			loading = false;
		}
		// A cache request is answered with onAdResult(false, ...) and a direct request with
		// onAdsLoaded(null, ...) carrying the code and message.
		if (isCacheRequest){
			if(request.getLoadListener() != null){
				request.getLoadListener().onAdResult(false, request.getAdConfigData(), String.valueOf(errorCode), msg);
			}
		}else if((!isPreload)){//非预加载广告请求，才执行广告错误信息回调
			if(request.getLoadListener() != null){
				request.getLoadListener().onAdsLoaded(null, request.getAdConfigData(), String.valueOf(errorCode), msg);
			}
		}
	}

	@Override
	public void onAdsLoaded(final List<UMNativeAD> list, final Context context, final AdRequest request,final  boolean fromNetwork, boolean isCacheRequest, boolean isPreload) {
		List<AdBaseView> adViewList = new ArrayList<>();
		for(UMNativeAD adResponse:list){
			AdLog.debug(TAG,"loadAdView");
			// The card uses the application context and day colors, since isNight is passed as
			// false.
			final UMBigImageAdView feedView = new UMBigImageAdView(context.getApplicationContext(), request.getAdConfigData(), request.getPosId(), false);
			if (request.getAdConfigData() != null) {
				int style = request.getAdConfigData().adType;
			}

			// The request's listener is passed to renderAd, so the card's dislike button can call
			// onAdClose on it.
			feedView.renderAd(adResponse,request.getLoadListener());
			AdLog.debug(TAG, "onFeedAdLoad success");
			// Fresh network results (fromNetwork true) are marked as not coming from cache.
			if (fromNetwork) {
				feedView.setUseCache(false);
			} else {
				feedView.setUseCache(true);
			}
			adViewList.add(feedView);
			// Keeps a weak reference to the card for onDestroy, separate from the list handed to
			// the base class.
			adViews.add(new WeakReference<AdBaseView>(feedView));
			AdLog.debug(TAG, "onFeedAdLoad successend");
		}
		// The current destroyed value travels with the cards, so delivery knows whether the loader
		// was destroyed while the request was pending.
		deliverAdViews(context, request, isCacheRequest, adViewList, isPreload,destroyed);
	}
}
