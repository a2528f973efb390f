/*
 * Requests one Umeng native banner ad and turns it into an UmengFeedView that the AdProvider base
 * class delivers. loadListAd checks the calling Activity, builds an AdRequest and calls loadAds.
 * loadAds reports the request, asks UMUnionSdk for a banner and posts each SDK callback onto the
 * main thread through handler. On success, onAdsLoaded builds the view, tracks it weakly in
 * adViews and passes it to deliverAdViews; on failure, reportLoadFailure reports and notifies the
 * listener. onDestroy sets the destroyed flag and each loadListAd clears it; the flag changes the
 * report type and is handed to deliverAdViews.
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

public class UMBannerAdLoader extends AdProvider<UMNativeAD>{
	static final String TAG = "g";
	/**
	 * Holds a weak reference to each view that onAdsLoaded builds, so onDestroy can destroy the
	 * views still alive without this loader keeping them in memory.
	 */
	List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
	/**
	 * Set by onDestroy and cleared by loadListAd, then read on the main thread when a result
	 * arrives.
	 */
	boolean destroyed = false;

	/**
	 * Bound to the main looper and used only to post SDK callbacks as Runnables, so reporting,
	 * view creation and listener calls run on the UI thread; it handles no messages.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(@NonNull Message msg) {}
	};

	public UMBannerAdLoader(Context context){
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
		// Set before the views are destroyed, so a load result that arrives later is reported as
		// type 3 and delivered with destroyed true.
		this.destroyed = true;

		if(!adViews.isEmpty()){
			for(WeakReference<AdBaseView> temp: adViews){
				if(temp != null){
					AdLog.debug(TAG,"onDestroy1111");
					AdBaseView adView = temp.get();
					// Views already reclaimed by the garbage collector have a null referent, so
					// only their reference is cleared.
					if(adView != null){
						adView.onDestroy();
					}
					temp.clear();
				}
			}
			// Emptying the list means a second onDestroy finds nothing to destroy.
			adViews.clear();
		}
	}

	public void loadListAd(Context context, String fromId, int count,
						   AdConfigData adConfigData, boolean isExpress, JJAdManager.AdLoadListener listener) {
		AdLog.debug(TAG,"loadListAd ->");
		// Clears the flag from an earlier onDestroy, so this new load is reported and delivered as
		// live.
		this.destroyed = false;

		//如果不是Activity或者Activity没销毁时调用广告
		if (context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
			// Reached only for a destroyed Activity, which ends the request at once with null ads,
			// code "0" and message "isDestory"; a context that is not an Activity always goes on
			// to load.
			if(listener != null){
				listener.onAdsLoaded(null,adConfigData,"0","isDestory");
			}
			return;
		}
		AdRequest request = new AdRequest.AdRequestBuilder()
				.setAdConfigData(adConfigData).setPosId(fromId).setLoadListener(listener)
				.build();

		AdLog.debug(TAG,"缓存没广告，从UM拿广告 ");
		// With both flags false this is a direct request: it is reported as type 3 and answered
		// through the listener's onAdsLoaded.
		loadAds(request, context, count, false, false);
	}

	@Override
	public void loadAds(final AdRequest request, final Context context, int count, final boolean isCacheRequest, final boolean isPreload){
		if(isPreload){ //在Banner广告请求上，不做预加载处理
			return;
		}
		// loading is set only for cache and preload requests, and reportLoadFailure clears it
		// again for the same kinds.
		if (isCacheRequest || isPreload) {
			loading = true;
		}
		// Records the start time that getRequestCost uses for the result reports.
		markRequestStart();
		// Request type codes are 1 for a cache request, 2 for a preload and 3 for a direct
		// request.
		if(isCacheRequest){
			AdReporter.reportRequest(context,request.getAdConfigData(), request.getPosId(),1);
		}else if(isPreload){
			AdReporter.reportRequest(context,request.getAdConfigData(), request.getPosId(),2);
		}else {
			AdReporter.reportRequest(context,request.getAdConfigData(), request.getPosId(),3);
		}

		UMUnionSdk.loadNativeBannerAd(new UPushAdApi.AdLoadListener<UMNativeAD>() {
			@Override
			public void onSuccess(UPushAdApi.AdType pAdType, UMNativeAD umNativeAD) {
				AdLog.debug(TAG, "onSuccess ->  " + umNativeAD.getTitle());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// destroyed is tested first, so a result after onDestroy is reported with
						// type 3 whatever kind the request was; a live direct request uses the
						// overload that takes no type.
						if(destroyed){
							AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), true, "0", "success",getRequestCost(),true,3);
						}else if(isPreload){
							AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), true, "0", "success",getRequestCost(),true,2);
						}else if(isCacheRequest){
							AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), true, "0", "success",getRequestCost(),true,1);
						}else {
							AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), true, "0", "success",getRequestCost());
						}
						// The SDK returns a single ad, which is wrapped in a one-element list for
						// the list-based onAdsLoaded, with fromNetwork true.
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
						// Every SDK failure is reported with the error code -1010101 and the SDK's
						// message.
						reportLoadFailure(-1010101,msg,context, request,isCacheRequest, isPreload);
					}
				});
			}
		});
	}

	//该方法上报结果和回调结果
	private void reportLoadFailure(int errorCode, String msg, Context context,AdRequest request,boolean isCacheRequest, boolean isPreload) {
		// Follows the same order as success reporting: destroyed, then preload, then cache, then
		// the untyped direct case.
		if(destroyed){
			AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), msg,getRequestCost(),true,3);
		}else if(isPreload){
			AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), msg,getRequestCost(),true,2);
		}else if(isCacheRequest){
			AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), msg,getRequestCost(),true,1);
		}else {
			AdReporter.reportLoadResult(context,request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), msg,getRequestCost());
		}

		if (isCacheRequest || isPreload) {
			loading = false;
		}
		// Cache requests get onAdResult(false, ...), direct requests get onAdsLoaded(null, ...),
		// and a preload gets no callback.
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
			// Each view is built on the application context, not on the caller's context.
			final UmengFeedView feedView = new UmengFeedView(context.getApplicationContext(), request.getAdConfigData(), request.getPosId(), false);
			if (request.getAdConfigData() != null) {
				int style = request.getAdConfigData().adType;
			}

			feedView.renderAd(adResponse,request.getLoadListener());
			AdLog.debug(TAG, "onFeedAdLoad success");
			// A network result (fromNetwork true) turns the cache flag off on the view.
			if (fromNetwork) {
				feedView.setUseCache(false);
			} else {
				feedView.setUseCache(true);
			}
			adViewList.add(feedView);
			// The view is also tracked weakly, so onDestroy can still reach it after it has been
			// handed over.
			adViews.add(new WeakReference<AdBaseView>(feedView));
			AdLog.debug(TAG, "onFeedAdLoad successend");
		}
		// The destroyed value at delivery time goes to the base class, so a result that arrives
		// after onDestroy is still passed along but marked as destroyed.
		deliverAdViews(context, request, isCacheRequest, adViewList, isPreload,destroyed);
	}
}
