/*
 * Holds the aggregation SDK's one-time setup and sends native and splash ad loads to the SDK
 * manager registered under key 3. init must run first. It stores the application context and
 * config, enables logging, installs the HTTP client and the click, report, deep-link and event
 * dispatch listeners, and initializes the manager. In the main process it also wires install and
 * download reporting. loadNativeAd adapts the manager's result list to the public ad type.
 * loadSplashAd reuses a splash loader that prepareSplashLoader started recently, or otherwise
 * starts a fresh one.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdkAdapter;
import com.ximalaya.ting.android.adsdk.adapter.NativeAdAdapter;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventDispatcher;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.ClickRecordDispatcher;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.ReportDispatcher;
import com.ximalaya.ting.android.adsdk.adapter.base.sdk.mediation.MediationInitParams;
import com.ximalaya.ting.android.adsdk.aggregationsdk.error.Cancellable;
import com.ximalaya.ting.android.adsdk.aggregationsdk.error.SplashAdLoadManager;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdClickInstallRegistrar;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdDownloadReporter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdEventReporter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.DownloadReportCallback;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.DownloadReporter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.state.StateRecordFacade;
import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.util.ProcessUtil;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;
import com.ximalaya.ting.android.adsdk.download.install.DownloadListManager;
import com.ximalaya.ting.android.adsdk.download.install.ApkListCallback;
import com.ximalaya.ting.android.adsdk.download.install.InstallRecordManager;
import com.ximalaya.ting.android.adsdk.download.record.DownloadRecordManager;
import com.ximalaya.ting.android.adsdk.external.IXmAdSDKCustomController;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.net.CookieDomainWhitelist;
import com.ximalaya.ting.android.adsdk.net.HttpClientImpl;

import java.util.ArrayList;
import java.util.List;

final class AggregationSdkManager {

    /**
     * Set only at the end of a completed init, so a call that throws partway leaves it false and a
     * later init runs the whole setup again.
     */
    boolean initialized;
    SDKConfig sdkConfig;
    String sdkType;
    Context appContext;
    /**
     * Holds at most one pending splash load. loadSplashAd clears it after each request, so a
     * prepared load serves only one request.
     */
    Cancellable splashLoader;

    private AggregationSdkManager() {
    }

    static final class Holder {
        static final AggregationSdkManager INSTANCE = new AggregationSdkManager();

        private Holder() {
        }
    }

    private boolean isDebug() {
        return sdkConfig != null && sdkConfig.isDebug();
    }

    private Context getContext() {
        return appContext;
    }

    private static AggregationSdkManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Initializes the manager registered under key 3 with sdkConfig as extra data and sdkType as
     * the mediation name; sdkConfig and sdkType must already be set, which init does before
     * calling this.
     */
    private void initSdk() {
        // The anonymous params read the fields at call time, so a later change to sdkConfig or
        // sdkType changes what getExtraData and getMediationName return.
        SDKManagerRegistry.getManager(3).init(appContext, new MediationInitParams() {

            @Override
            public Object getExtraData() {
                return sdkConfig;
            }

            @Override
            public String getMediationName() {
                return sdkType;
            }

            @Override
            public IXmAdSDKCustomController getCustomController() {
                // With no config or no custom controller, the manager gets a fallback controller
                // whose getDevOaid returns null, so it never receives a null controller.
                if (sdkConfig == null || sdkConfig.getCustomController() == null) {
                    return new IXmAdSDKCustomController() {
                        @Override
                        public String getDevOaid() {
                            return null;
                        }
                    };
                }
                return sdkConfig.getCustomController();
            }
        }, true);
        ProcessUtil.isMainProcess(appContext);
    }

    private void initLogger() {
        // Needs sdkConfig, which init assigns before calling this; called any earlier, this line
        // would throw a NullPointerException.
        ImportSDKHelper.initXLog(appContext, sdkConfig.getAppId());
    }

    private static String buildSdkType() {
        // Yields the string "3", matching the key used to look up the manager.
        return 3 + "";
    }


    /**
     * 初始化，必须调用
     */
    void init(final Context context, final SDKConfig cfg) {
        if (initialized) {
            return;
        }

        // check adConfig
        if (cfg == null) {
            // Checked before anything is assigned, so a null config leaves the manager untouched.
            throw new IllegalArgumentException("adConfig不能为null");
        }

        // Set first so that the timing log lines below already follow the debug flag.
        Logger2.enabled = cfg.isDebug();
        long startInit = System.currentTimeMillis();
        Logger2.writeToFile("Aggregation Init begin");

        // check context
        DebugAssert.checkNotNull(context, "Context不能为null");
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // passed in.
        this.appContext = context.getApplicationContext();

        this.sdkConfig = cfg;

        Logger2.writeToFile("csj=false   gdt=false JAD = false");

        sdkType = buildSdkType();

        // The shared ApiClient gets its HTTP implementation here, ahead of the SDK init and config
        // reads that follow.
        ApiClient.getInstance().httpClient = new HttpClientImpl();
        // init sdk 初始化日志
        initLogger();
        // 初始化事件
        initAdEventReporter();

        initSdk();

        // Install-list loading and download reporting are wired only in the main process; other
        // processes skip them.
        if (ProcessUtil.isMainProcess(context)) {
            InstallRecordManager installRecordManager = InstallRecordManager.InstanceHolder.getInstance();
            // The installed APK list is fetched asynchronously, and ApkListCallback hands the
            // result to the install record manager.
            JsonConfigStore.ConfigInstanceHolder.getInstance().getStringAsync("AdOtherInstallApkList", new ApkListCallback(installRecordManager));
            DownloadRecordManager.DownloadRecordManagerHolder.getInstance().reporter = new DownloadReporter();
            DownloadListManager.Holder.getInstance().reportCallback = new DownloadReportCallback();
        }

        // cookie白名单缓存
        CookieDomainWhitelist cookieDomainWhitelist = CookieDomainWhitelist.Holder.getInstance();
        cookieDomainWhitelist.loadDomainsFromConfig();

        initialized = true;

        Logger2.writeToFile("Aggregation Init end " + (System.currentTimeMillis() - startInit));
    }


    private void initAdEventReporter() {
        // Each dispatcher singleton has its listener field overwritten, so calling this again
        // would swap in new listener instances.
        ClickRecordDispatcher.SingletonHolder.getInstance().clickRecordListener = new AdClickInstallRegistrar();
        ReportDispatcher.SingletonHolder.getInstance().reportListener = new AdDownloadReporter();
        DpCallbackDispatcher.SingletonHolder.getInstance().delegate = new AdEventReporter();
        AdEventDispatcher.SingletonHolder.getInstance().listener = new StateRecordFacade();
    }

    final void loadNativeAd(Context context, XmLoadAdParams loadAdParams, final INativeAdLoadListener<INativeAd> listener) {
        ((XmAdSdkAdapter) SDKManagerRegistry.getManager(3)).loadNativeAd(context, loadAdParams, new INativeAdLoadListener<NativeAdAdapter>() {
            @Override
            public void onLoadError(int code, String message) {
                listener.onLoadError(code, message);
            }

            @Override
            public void onNativeAdLoad(@Nullable List<NativeAdAdapter> list) {
                if (list == null) {
                    listener.onNativeAdLoad(null);
                } else {
                    // A List<NativeAdAdapter> cannot be passed where a List<INativeAd> is
                    // expected, so the items are copied into a new list typed to the public
                    // interface. A null list is passed on as null.
                    ArrayList<INativeAd> dst = new ArrayList<>(list);
                    listener.onNativeAdLoad(dst);
                }
            }
        });
    }


    private void prepareSplashLoader(Activity activity, XmSplashAdParams params) {
        // Skips starting a new load when the current loader reports isLoadStartedRecently(); only
        // then is it left for loadSplashAd to reuse.
        if (this.splashLoader != null && this.splashLoader.isLoadStartedRecently()) {
            return;
        }
        SplashAdLoadManager loadManager = new SplashAdLoadManager();
        loadManager.startLoad(activity, params);
        this.splashLoader = loadManager;
    }

    final void loadSplashAd(Activity activity, final XmSplashAdParams params,
            final ISplashAdLoadListener<ISplashAd> listener) {

        // Reuses the prepared loader only when it is a SplashAdLoadManager reporting
        // isLoadStartedRecently(); otherwise a fresh SplashAdLoadManager serves this request.
        if (this.splashLoader != null && this.splashLoader.isLoadStartedRecently() && this.splashLoader instanceof SplashAdLoadManager) {
            ((SplashAdLoadManager) this.splashLoader).attachListener(activity, params, listener);
        } else {
            new SplashAdLoadManager().attachListener(activity, params, listener);
        }

        // Cleared in both branches, so the next splash request either uses a newly prepared loader
        // or starts its own.
        this.splashLoader = null;
    }
}
