package com.ximalaya.ting.android.adsdk.aggregationsdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventDispatcher;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.ClickRecordDispatcher;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.ReportDispatcher;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdClickInstallRegistrar;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdDownloadReporter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdEventReporter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.DownloadReportCallback;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.DownloadReporter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.state.StateRecordFacade;
import com.ximalaya.ting.android.adsdk.aggregationsdk.error.SplashAdLoadManager;
import com.ximalaya.ting.android.adsdk.base.http.HttpClientProxy;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.util.ProcessUtil;
import com.ximalaya.ting.android.adsdk.download.install.DownloadListManager;
import com.ximalaya.ting.android.adsdk.download.install.InstallRecordManager;
import com.ximalaya.ting.android.adsdk.download.install.InstallRecordManager.ApkListCallback;
import com.ximalaya.ting.android.adsdk.download.record.DownloadRecordManager;
import com.ximalaya.ting.android.adsdk.event.EventReportManager;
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
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.helper.config.ConfigManager;
import com.ximalaya.ting.android.adsdk.net.CookieDomainWhitelist;
import com.ximalaya.ting.android.adsdk.net.DomainCookieCallback;
import com.ximalaya.ting.android.adsdk.net.HttpClientImpl;

/**
 * Entry point the host calls into; kept from shrinking because it is looked up by name.
 */
@Keep
public class ProviderImpl implements IProvider {

    @Override
    public void init(Context context, SDKConfig adConfig) {
        AggregationSdkManager manager = AggregationSdkManager.Holder.INSTANCE;
        // Init runs only once; later calls return before touching adConfig, so after the first
        // success a null config is not rejected.
        if (manager.initialized) {
            return;
        }

        if (adConfig == null) {
            throw new IllegalArgumentException("adConfig不能为null");
        } else {
            // Debug logging is switched on before anything else so the init steps below are
            // logged.
            Logger2.enabled = adConfig.isDebug();
        }
        long startTime = System.currentTimeMillis();
        Logger2.writeToFile("Aggregation Init begin");
        DebugAssert.checkActivity(context, "Context不能为null");
        // Only the application context is kept, so a passed Activity is not held by the long-lived
        // manager.
        manager.appContext = context.getApplicationContext();
        manager.sdkConfig = adConfig;

        String status = "csj=false   gdt=false JAD = false";
        Logger2.writeToFile(status);

        // The sdk type "3" matches the registry key for the built-in adapter used just below.
        manager.sdkType = "3";
        com.ximalaya.ting.android.adsdk.base.http.ApiClient.getInstance().httpClient = new HttpClientImpl();
        ImportSDKHelper.initXLog(manager.appContext, manager.sdkConfig.getAppId());

        // Click, download, event and state reporters are set before the adapter starts so that
        // events fired during init have somewhere to go.
        ClickRecordDispatcher.SingletonHolder.getInstance().clickListener = new AdClickInstallRegistrar();
        ReportDispatcher.Holder.getInstance().reportListener = new AdDownloadReporter();
        EventReportManager.Holder.getInstance().eventReporter = new AdEventReporter();
        AdEventDispatcher.Holder.getInstance().listener = new StateRecordFacade();

        // Type 3 gives the built-in adapter. If creating it failed, the registry hands back the
        // fallback and this init does nothing.
        SDKManagerRegistry.getManager(3).init(manager.appContext,
            new AggregationInitParams(manager), true);

        //初始化下载相关参数
        ProcessUtil.isMainProcess(manager.appContext);
        // Install-list and download reporting are set up only in the main process, so other
        // processes don't register duplicate config listeners.
        if (ProcessUtil.isMainProcess(context)) {
            InstallRecordManager installRecordManager = InstallRecordManager.InstanceHolder.getInstance();
            ConfigManager.Holder.getInstance().registerListener("AdOtherInstallApkList",
                new ApkListCallback(installRecordManager));
            DownloadRecordManager.Holder.getInstance().reporter = new DownloadReporter();
            DownloadListManager.Holder.getInstance().reportCallback = new DownloadReportCallback();
        }
        CookieDomainWhitelist cookieDomainWhitelist = CookieDomainWhitelist.Holder.getInstance();
        // The cookie domain list is kept up to date from the "domainWithcookie" config in every
        // process.
        ConfigManager.Holder.getInstance().registerListener("domainWithcookie",
            new DomainCookieCallback(cookieDomainWhitelist));

        // Set only after every step succeeds, so an exception part way leaves init open to be
        // retried.
        manager.initialized = true;
        Logger2.writeToFile("Aggregation Init end " + (System.currentTimeMillis() - startTime));
    }

    @Override
    public void loadNativeAd(Context context, XmLoadAdParams params, INativeAdLoadListener<INativeAd> nativeAdsListener) {
        Logger2.writeToFile("loadNativeAd begin");
        AggregationSdkManager.Holder.INSTANCE.loadNativeAd2(context, params, nativeAdsListener);
        Logger2.writeToFile("loadNativeAd end");
    }

    @Override
    public void loadFeedAd(Context context, XmLoadAdParams params, INativeAdLoadListener<INativeAd> nativeAdsListener) {
        Logger2.writeToFile("loadFeedAd begin");
        // A feed request is a native request flagged as a group ad; this changes the caller's
        // params object.
        params.setGroupAd(true);
        AggregationSdkManager.Holder.INSTANCE.loadNativeAd2(context, params, nativeAdsListener);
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
        // When the current loader has been cancelled, preloading is skipped and no new loader
        // replaces it; otherwise a new load starts and replaces any earlier one.
        if (manager.splashLoader != null && manager.splashLoader.isCancelled()) {
            return;
        }
        SplashAdLoadManager loadManager = new SplashAdLoadManager();
        loadManager.startLoad(activity, xmSplashAdParams);
        manager.splashLoader = loadManager;
    }

    @Override
    public BaseFragment getSplashAdFragment(XmSplashFragmentAdParams params) {
        return SplashAdFragment.newInstance(params);
    }

    @Override
    public void updateOKHttp(Object okHttpClient) {
        XmAdSdk xmAdSdk = XmAdSdk.InstanceHolder.getInstance();
        // Wraps the host's client through XmAdSdk and installs it as the delegate behind the
        // shared HTTP proxy.
        HttpClientProxy.getInstance().setDelegate(xmAdSdk.createHttpClient(okHttpClient));
    }
}
