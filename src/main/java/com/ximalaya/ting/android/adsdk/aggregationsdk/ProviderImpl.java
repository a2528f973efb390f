/*
 * Public entry point behind IProvider. Each call goes on to the AggregationSdkManager singleton or
 * to an SDK helper, and the class has no fields of its own. Native, feed and splash loads are
 * wrapped in begin and end log lines written to file. Feed loads reuse the native path with the
 * group flag set. Splash preloading keeps a single current SplashAdLoadManager on the manager, and
 * a client object passed to updateOKHttp becomes the HTTP delegate.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;


import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.aggregationsdk.error.SplashAdLoadManager;
import com.ximalaya.ting.android.adsdk.base.http.HttpClientProxy;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.IProvider;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;
import com.ximalaya.ting.android.adsdk.external.XmSplashFragmentAdParams;
import com.ximalaya.ting.android.adsdk.external.fragment.BaseFragment;

@Keep
public class ProviderImpl implements IProvider {

    @Override
    public void init(Context context, SDKConfig adConfig) {
        // Initialization is handed over in full, and this class keeps nothing from adConfig.
        AggregationSdkManager.Holder.INSTANCE.init(context, adConfig);
    }

    @Override
    public void loadNativeAd(Context context, XmLoadAdParams params, INativeAdLoadListener<INativeAd> nativeAdsListener) {
        Logger2.writeToFile("loadNativeAd begin");
        AggregationSdkManager.Holder.INSTANCE.loadNativeAd(context, params, nativeAdsListener);
        Logger2.writeToFile("loadNativeAd end");
    }

    @Override
    public void loadFeedAd(Context context, XmLoadAdParams params, INativeAdLoadListener<INativeAd> nativeAdsListener) {
        Logger2.writeToFile("loadFeedAd begin");
        // This changes the caller's params object, so the group flag stays set if the same params
        // are later passed to loadNativeAd.
        params.setGroupAd(true);
        AggregationSdkManager.Holder.INSTANCE.loadNativeAd(context, params, nativeAdsListener);
        Logger2.writeToFile("loadFeedAd end");
    }

    @Override
    public void loadSplashAd(Activity activity, XmSplashAdParams adParams, ISplashAdLoadListener<ISplashAd> splashAdsListener) {
        Logger2.writeToFile("loadSplashAd begin");
        AggregationSdkManager.Holder.INSTANCE.loadSplashAd(activity, adParams, splashAdsListener);
        Logger2.writeToFile("loadSplashAd end");
    }

    @Override
    public void preloadSplashAd(Activity activity, XmSplashAdParams xmSplashAdParams) {
        AggregationSdkManager manager = AggregationSdkManager.Holder.INSTANCE;
        // When the current loader started a load recently, preloading is skipped and no new loader
        // replaces it; otherwise a new load starts and replaces any earlier one.
        if (manager.splashLoader != null && manager.splashLoader.isLoadStartedRecently()) {
            return;
        }
        SplashAdLoadManager loadManager = new SplashAdLoadManager();
        loadManager.startLoad(activity, xmSplashAdParams);
        // The loader is stored after startLoad has been called, so the next preload can ask this
        // loader whether it started recently.
        manager.splashLoader = loadManager;
    }

    @Override
    public BaseFragment getSplashAdFragment(XmSplashFragmentAdParams params) {
        return SplashAdFragment.newInstance(params);
    }

    @Override
    public void updateOKHttp(Object okHttpClient) {
        XmAdSdk xmAdSdk = XmAdSdk.InstanceHolder.getInstance();
        // The raw client object is wrapped by XmAdSdk.createHttpClient, and the result is set as
        // the delegate of the HttpClientProxy singleton.
        HttpClientProxy.getInstance().setDelegate(xmAdSdk.createHttpClient(okHttpClient));
    }
}
