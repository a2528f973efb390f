/*
 * Keeps one process-wide ad SDK object that the host app sets up through init, which stores the
 * context, app id and SDKConfig and plugs this object's header, image, inflater and video-URL
 * hooks into shared static helpers. It then schedules the ad config request, whose callback
 * records slot ids, starts one RTB model load per slot and passes the global config to
 * JsonConfigStore. A failed request is retried once. Cookie headers are built per URL, either from
 * the main app's cookie or assembled from device, user and network fields. Hybrid view, preload
 * and proxy cache setup run only in the main process.
 */
package com.ximalaya.ting.android.adsdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.http.HttpClientProxy;
import com.ximalaya.ting.android.adsdk.base.http.ResponseCallback;
import com.ximalaya.ting.android.adsdk.base.image.CacheProvider;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.AppStatusMonitor;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.UrlProcessor;
import com.ximalaya.ting.android.adsdk.base.video.VideoSource;
import com.ximalaya.ting.android.adsdk.bridge.AppStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.ICommonHeaderHandler;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.IXmHttpClientService;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmOkHttpClient;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IHttpProxyCacheServer;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.AdCookieParams;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IMainAppSelfConfig;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IXmSelfConfig;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.ProcessUtil;
import com.ximalaya.ting.android.adsdk.download.install.InstallChecker;
import com.ximalaya.ting.android.adsdk.external.IXmAdSDKCustomController;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.external.fragment.BaseFragment;
import com.ximalaya.ting.android.adsdk.external.fragment.IInflateHelper;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.helper.OfflineResources;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.hybridhost.JsSdkNetworkAdapter;
import com.ximalaya.ting.android.adsdk.hybridhost.NativeBridgeProvider;
import com.ximalaya.ting.android.adsdk.hybridview.HybridConfig2;
import com.ximalaya.ting.android.adsdk.hybridview.HybridSdk;
import com.ximalaya.ting.android.adsdk.hybridview.ImageLoader;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.AdConfig;
import com.ximalaya.ting.android.adsdk.model.AdPosition2;
import com.ximalaya.ting.android.adsdk.net.AdRequestManager;
import com.ximalaya.ting.android.adsdk.net.CookieDomainWhitelist;
import com.ximalaya.ting.android.adsdk.net.CookieHeaders;
import com.ximalaya.ting.android.adsdk.net.ImageSourceImpl;
import com.ximalaya.ting.android.adsdk.cache.ProxyCacheHelper;
import com.ximalaya.ting.android.adsdk.rtb.RtbConfigManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The constructor is private, so the only instance is the one InstanceHolder creates.
 */
public final class XmAdSdk {

    /**
     * Set by init and read only by the private getAppId.
     */
    @Nullable
    public String appId;

    /**
     * Null until init stores it, despite the annotation; getAppContext and the cookie builder read
     * it through the singleton.
     */
    @NonNull
    public Context context;

    /**
     * init dereferences this without a null check, so init needs a non-null SDKConfig;
     * getImageSource, isDebug and getCustomController fall back to defaults while it is null.
     */
    @Nullable
    public SDKConfig config;

    /**
     * 广告数据
     */

    final ResponseCallback<AdConfig> adCallback = new ResponseCallback<AdConfig>() {

        // Every successful response goes to handleAdConfig, which ignores a null result.
        @Override
        public void onSuccess(@Nullable AdConfig result) {
            handleAdConfig(result);
        }

        @Override
        public void onFailure(int code, String reason) {
            // 请求失败后只重试一次
            if (!errorReported) {
                errorReported = true;
                // The retry reuses this same callback, so a second failure arrives here with
                // errorReported already true and stops: one failure, one retry, at most two
                // requests. Nothing in this class clears the flag, so later failures get no retry
                // at all.
                AdRequestManager.requestConfig(adCallback);
            }
        }

        private void handleAdConfig(@Nullable AdConfig config) {
            if (config == null) {
                return;
            }

            if (!AdCommonUtils.isCollectionEmpty(config.slots)) {
                // Created on the first response that has slots and kept across responses; as a
                // HashSet it stores an id that comes back twice only once.
                if (loadedAdIds == null) {
                    loadedAdIds = new HashSet<>();
                }

                for (AdPosition2 position : config.slots) {
                    loadedAdIds.add(position.id);
                    String bidSlotList = position.bidSlotList;
                    // Runs for every slot, repeated ids included, with the numeric id passed as a
                    // string along with that slot's bid slot list.
                    RtbConfigManager.getInstance().loadRtbModelAsync(getAppContext(), String.valueOf(position.id), bidSlotList);

                }
            }
            // Runs whether or not the slots list was empty.
            JsonConfigStore.ConfigInstanceHolder.getInstance().setConfig(config.globalConfig);
        }
    };

    /**
     * 图片加载参数
     */
    private IImageSource imageSource;

    /**
     * Created by the first createHttpClient call with a non-null client; later calls only swap the
     * wrapped OkHttp client.
     */
    private XmOkHttpClient httpClient;

    // Fragment布局加载
    private final IInflateHelper inflateHelper = new IInflateHelper() {
        // Gives every BaseFragment inflater the wrapping from FactoryInstaller.
        @Override
        public LayoutInflater getLayoutInflate(LayoutInflater inflater) {
            return FactoryInstaller.wrapInflater(inflater);
        }
    };
    // HybridView图片加载
    private final ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, String url) {
            IImageSource imageSource = getImageSource();
            if (imageSource != null) {
                // The two trailing nulls are optional display arguments; getImageSource resolves a
                // source lazily on first use.
                imageSource.displayImage(url, imageView, null, null);
            }
        }
    };

    /**
     * Handed to HttpClientProxy in init and to every XmOkHttpClient built here, so both build
     * their default headers with it.
     */
    public final ICommonHeaderHandler headerHandler = new ICommonHeaderHandler() {

        @Override
        public Map<String, String> getHeader(String url) {
            Map<String, String> result = new HashMap<String, String>();
            String cookie = "";
            // A cookie is built only when the whitelist allows the URL; otherwise cookie stays
            // empty and no Cookie header is sent.
            boolean needCookie =
                    CookieDomainWhitelist.Holder.getInstance().isDomainAllowed(url);
            if(needCookie){
                // A cookie from the main app's config is preferred over the one assembled below.
                if(XmAdSdk.getMainAppSelfConfig()
                        != null) {
                    /**
                     * 优先从外部获取
                     */
                    cookie = XmAdSdk.getMainAppSelfConfig()
                            .getCookieForMainApp();
                    // indexOf greater than zero means a marker at position 0 does not count. For
                    // "a=1;domain=.adhost.example;path=/;" the device cookies go right before the
                    // marker, giving "a=1;" plus the device cookies plus the marker.
                    if(!TextUtils.isEmpty(cookie) && cookie.indexOf("domain=.adhost.example;path=/;") > 0){
                        StringBuilder stringBuilder = new StringBuilder();
                        CookieHeaders.appendDeviceCookies(stringBuilder);
                        cookie = cookie.replace("domain=.adhost.example;path=/;", stringBuilder.toString() + "domain=.adhost.example;path=/;");
                    }
                }
                // Reached when there is no main-app config or its cookie came back empty.
                if (TextUtils.isEmpty(cookie)) {
                    StringBuilder cookieStr = new StringBuilder();

                    // The layout is environmentId&_device=android&, then deviceId& and
                    // versionName; if present. With an empty device id and version name, only the
                    // first part is kept.
                    cookieStr.append(SDKConfig.environmentId);
                    cookieStr.append("&_device=");
                    cookieStr.append("android");
                    cookieStr.append("&");

                    String idCookie = DeviceUtils.getDeviceId(getAppContext());
                    if(!TextUtils.isEmpty(idCookie)){
                        cookieStr.append(idCookie);
                        cookieStr.append("&");
                    }
                    String systemIdCookie = DeviceUtils.getVersionName(getAppContext());
                    if(!TextUtils.isEmpty(systemIdCookie)){
                        cookieStr.append(systemIdCookie);
                        cookieStr.append(";");
                    }

                    AdCookieParams cookieParams = null;
                    if(getInstance().getConfig() != null){
                        IXmSelfConfig config = getInstance().getConfig().getXmSelfConfig();
                        if(config != null){
                            // The token pair is added only for a non-empty uid; the cookie params
                            // are read even without a uid.
                            if(!TextUtils.isEmpty(config.uid())){
                                cookieStr.append(SDKConfig.environmentId).append("&_token=").append(config.uid()).append("&").append(config.userToken()).append(";");
                            }
                            // Stays null when there is no config or self config, and
                            // appendNetworkCookies still receives it.
                            cookieParams = config.getCookieParams();
                        }
                    }
                    cookieStr.append("impl=").append(DeviceUtils.getImpl(getAppContext())).append(";");
                    cookieStr.append("osversion=").append(Build.VERSION.SDK_INT).append(";");

                    CookieHeaders.appendNetworkCookies(cookieParams, cookieStr);
                    CookieHeaders.appendDeviceCookies(cookieStr);
                    CookieHeaders.appendSystemCookies(cookieStr);
                    // Ends with the same domain and path pair that the main-app branch looks for.
                    cookie = cookieStr.append("domain=.adhost.example;").append("path=/;").toString();
                }
            }
            // An empty cookie, for example from a URL that is not whitelisted, leaves out the
            // Cookie header entirely.
            if(!TextUtils.isEmpty(cookie)){
                result.put("Cookie", cookie);
            }

            // These two headers are added on every call, whatever the URL.
            result.put("Cookie2", "$version=1");
            result.put("Accept", "*/*");
            return result;
        }
    };

    /**
     * Package-private and shared with adCallback, which sets it before its single retry.
     */
    boolean errorReported;

    /**
     * Stays null until a config response with slots arrives.
     */
    public Set<Long> loadedAdIds = null;

    /**
     * Created only when init gets an Application context; while it is null, the register and
     * unregister calls do nothing.
     */
    public AppStatusMonitor appStatusTracker;

    final CookieHeaders cookieHeaders = new CookieHeaders();

    private XmAdSdk() {
    }

    /**
     * The holder is initialized by the JVM on the first getInstance call, which creates the single
     * instance lazily and thread-safely.
     */
    public static final class InstanceHolder {

        private static final XmAdSdk instance = new XmAdSdk();

        private InstanceHolder() {
        }

        public static XmAdSdk getInstance() {
            return instance;
        }
    }

    private static int getSdkVersionCode() {
        return 10023;
    }

    private static String getSdkVersion() {
        return "1.2.7";
    }

    private static String getSdkName() {
        return "open_sdk";
    }

    public static XmAdSdk getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Passes a null URL, so the cookie part depends on how the whitelist treats null.
     */
    private Map<String, String> getRequestHeaders() {
        Logger2.verbose("-------msg_cookie"," 00000 getRequestHeader -- ");
        return headerHandler.getHeader(null);
    }

    /**
     * The first result is cached. If this is called before init, with config still null,
     * ImageSourceImpl is cached and a source from the later config is never used.
     */
    @NonNull
    public final IImageSource getImageSource() {
        if (imageSource == null) {
            if (config != null) {
                imageSource = config.getImageSource();
            }
            if (imageSource == null) {
                imageSource = new ImageSourceImpl();
            }
        }
        return imageSource;
    }

    /**
     * Returns false before init or when no config was given.
     */
    public final boolean isDebug() {
        if (getConfig() != null) {
            return getConfig().isDebug();
        }

        return false;
    }

    private Set<Long> getAdIds() {
        return loadedAdIds;
    }

    /**
     * With the default controller this returns null.
     */
    private String getDevOaid() {
        return getCustomController().getDevOaid();
    }

    private String getAppId() {
        return appId;
    }

    /**
     * These static accessors give outside code access to private and package state, for example
     * the callback, loaded ids and the retry flag.
     */
    private static ResponseCallback<AdConfig> getAdCallback(XmAdSdk instance) {
        return instance.adCallback;
    }

    private static Set setLoadedAdIds(XmAdSdk instance, Set newValue) {
        return instance.loadedAdIds = newValue;
    }

    private static Set getLoadedAdIds(XmAdSdk instance) {
        return instance.loadedAdIds;
    }

    private static boolean markErrorReported(XmAdSdk instance) {
        return instance.errorReported = true;
    }

    private static boolean isErrorReported(XmAdSdk instance) {
        return instance.errorReported;
    }

    private static CookieHeaders getCookieHeaders(XmAdSdk instance) {
        return instance.cookieHeaders;
    }

    public SDKConfig getConfig() {
        return config;
    }

    /**
     * Reads the singleton's field, so it returns null before init.
     */
    @NonNull
    private static Context getAppContext() {
        return InstanceHolder.getInstance().context;
    }

    private UrlProcessor createVideoUrlResolver() {
        return new UrlProcessor() {
            @Override
            public String transform(String originUrl) {
                if (TextUtils.isEmpty(originUrl)) {
                    return originUrl;
                }
                if (!originUrl.startsWith("http")) {
                    return originUrl;
                }
                if (TextUtils.isEmpty(originUrl)) {
                    return originUrl;
                }

                String cachedPath = PreloadAdManager.getInstance().getCachedPath(originUrl);
                if (!TextUtils.isEmpty(cachedPath)) {
                    File file = new File(cachedPath);
                    // A cached path whose file is gone is skipped, and the URL goes on to the
                    // proxy lookup.
                    if (file.exists()) {
                        return cachedPath;
                    }
                }

                String path = originUrl;
                IHttpProxyCacheServer server = ProxyCacheHelper.getProxyServer();
                // With no proxy server the original http URL is returned as is.
                if (server != null) {
                    path = server.getProxyUrl(originUrl);
                }

                if (path != null && path.startsWith("file://")) {
                    path = path.replace("file://", "");
                }
                return path;
            }
        };
    }

    @Nullable
    private static IXmSelfConfig getXmSelfConfig() {
        // instanceof is also false for null, so this returns null when no self config was given.
        if (getInstance().getConfig() != null
                && getInstance().getConfig().getXmSelfConfig()
                instanceof IXmSelfConfig) {
            return getInstance().getConfig().getXmSelfConfig();
        }
        return null;
    }

    @Nullable
    public static IMainAppSelfConfig getMainAppSelfConfig() {
        // Only self configs that also implement IMainAppSelfConfig count; the header handler uses
        // this to get the main app's cookie.
        if (getInstance().getConfig() != null
                && getInstance().getConfig().getXmSelfConfig()
                instanceof IMainAppSelfConfig) {
            return (IMainAppSelfConfig) getInstance().getConfig().getXmSelfConfig();
        }
        return null;
    }

    /**
     * Used whenever the config supplies no controller; it reports no OAID.
     */
    private final IXmAdSDKCustomController defaultController = new IXmAdSDKCustomController() {
        @Override
        public String getDevOaid() {
            return null;
        }
    };

    @NonNull
    public final IXmAdSDKCustomController getCustomController() {
        return config != null && config.getCustomController() != null
                ? config.getCustomController() : defaultController;
    }
    /**
     * 初始化sdk
     */
    public final XmAdSdk init(final Context context, String appId, SDKConfig config) {
        // The elapsed time is written to the log file at the end of init.
        long time = System.currentTimeMillis();
        Logger2.writeToFile("xmAdSDk init begin 热修复测试");
        this.config = config;
        this.appId = appId;

        DebugAssert.checkNotNull(context, "Context不能为null");

        this.context = context;

        // A static hook, so each init call replaces the resolver for all VideoSource users.
        VideoSource.urlProcessor = createVideoUrlResolver();

        // Passes the controller resolved now; a controller added to the config later is not seen
        // here.
        DeviceUtils.setCustomController(getCustomController());

        // Loading starts before the config request is queued; handleAdConfig later sets the
        // fetched global config on the same store.
        JsonConfigStore.ConfigInstanceHolder.getInstance().startLoad();

        // 设置UA前缀

        if(config.getXmSelfConfig() != null){
            DeviceUtils.setUserAgent(config.getXmSelfConfig().getUAByWebView());
        }

        // Resource lookups by ResourceHelper use the R class name from the config.
        ResourceHelper.rClassName = config.getRStyle();
        BaseFragment.setInflateHelper(inflateHelper);

        // http相关
        HttpClientProxy.getInstance().setHeaderHandler(headerHandler);
        // Without a self config no delegate is installed, so HttpClientProxy keeps whatever it had
        // before.
        if (config.getXmSelfConfig() != null) {
            installOkHttpClient(config.getXmSelfConfig().getOkHttpClient());
        }


        // image相关
        if ((config.getXmSelfConfig() == null) || (config.getXmSelfConfig().getImageSource() == null)) {
            // The disk cache is set up only when the SDK loads images itself, meaning there is no
            // self config or it gives no image source.
            CacheProvider.getInstance().initDiskCache(this.context);
        }
        // The config request runs on TaskManager at its highest priority rather than on the
        // calling thread; its result goes to adCallback.
        TaskManager.getInstance().runMaxPriority(new Runnable() {
            @Override
            public void run() {
                AdRequestManager.requestConfig(adCallback);
            }
        });

        // Hybrid views are set up only in the main process, with the debug flag from the config.
        if (ProcessUtil.isMainProcess(this.context)) {
            HybridSdk
                    .init(this.context, isDebug(), imageLoader);
            HybridSdk.setUserAgentSuffix("iting(adsdk)/1.2.7/android_1");
        }

        // Errors from import SDK setup are printed and swallowed, so init goes on.
        try {
            ImportSDKHelper.initHttpClient(this.context);
            // Offline resources are set up only in the main process of host apps that are not the
            // main app's own package.
            if (ProcessUtil.isMainProcess(this.context) && !AdCommonUtils.isMainAppPackage(this.context)) {
                OfflineResources.ContextSignatureCreator contextSignatureCreator = new OfflineResources.ContextSignatureCreator(this.context);
                String deviceId = DeviceUtils.getDeviceId(this.context);
                ImportSDKHelper.initOfflineResource(this.context, deviceId, contextSignatureCreator, new OfflineResources.OfflineConfigCenterData(), new OfflineResources.OfflineHttpProvider(), new OfflineResources.OfflineWebInterceptProvider());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // 预加载相关在主进程初始化
        if (ProcessUtil.isMainProcess(this.context)) {
            // Outside the main process there is no preload cache or proxy server, so the video
            // resolver returns original URLs.
            PreloadAdManager.getInstance().init();
            ProxyCacheHelper.initProxyServer(this.context);
        }

         // Activity lifecycle callbacks need an Application; any other Context skips status
         // tracking.
         if(context instanceof Application){
            appStatusTracker = new AppStatusMonitor();
            ((Application) context).registerActivityLifecycleCallbacks(appStatusTracker);
        }

        if (ProcessUtil.isMainProcess(context)) {
            HybridConfig2.ConfigHolder.getInstance()
                    .init(
                            this.context,
                            NativeBridgeProvider.class,
                            new JsSdkNetworkAdapter()
                    );
            InstallChecker.Holder.getInstance().checkIsInstall();
        }

        Logger2.writeToFile("xmAdSDk init end " + (System.currentTimeMillis() - time));

        // Returns the singleton whatever object init was called on.
        return InstanceHolder.getInstance();
    }

    /**
     * A null from createHttpClient is passed on to setDelegate.
     */
    private void installOkHttpClient(Object okHttpClient) {
        HttpClientProxy.getInstance().setDelegate(createHttpClient(okHttpClient));
    }

    /**
     * Null listeners and a missing tracker are ignored.
     */
    private void unregisterAppStatusListener(AppStatusListener listener) {
        if (appStatusTracker != null && listener != null) {
            appStatusTracker.removeListener(listener);
        }
    }

    public final void registerAppStatusListener(AppStatusListener listener) {
        if (appStatusTracker != null && listener != null) {
            appStatusTracker.addListener(listener);
        }
    }

    /**
     * Wraps the given client in one reused XmOkHttpClient that uses headerHandler. A null
     * argument, or an exception while setting the client, returns null.
     */
    public final IXmHttpClientService createHttpClient(Object o) {
        if (o != null) {
            try {
                if (httpClient != null) {
                    httpClient.setOkHttpClient(o);
                } else {
                    XmOkHttpClient xmOkHttpClient = new XmOkHttpClient(headerHandler);
                    xmOkHttpClient.setOkHttpClient(o);
                    httpClient = xmOkHttpClient;
                }
                return httpClient;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
