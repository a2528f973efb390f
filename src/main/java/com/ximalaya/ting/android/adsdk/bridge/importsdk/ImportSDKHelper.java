/*
 * Bridges the ad SDK's own interfaces onto imported libraries. Each static method either forwards
 * to a library entry point (EncryptUtil, PageMonitor, TraceManager, RequestExecutor,
 * OfflineResourceManager) or wraps a library object in an anonymous adapter for an SDK interface.
 * The offline-resource methods share the static sdkInitialized flag, so initOfflineResource must
 * run first. Until it has, the download, delete, query and intercept calls return early with
 * false, null or an error callback instead of reaching OfflineResourceManager. Page monitoring,
 * trace logging, the proxy server, fragment handling, frame-sequence drawables and mini-program
 * launches do not read that flag.
 */
package com.ximalaya.ting.android.adsdk.bridge.importsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.rastermill.FrameSequence;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.a.a.f;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.sdk.offline.base.env.Storage;
import com.ximalaya.ting.android.adsdk.base.encrypt.EncryptUtil;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.bridge.view.AdFrameSequenceDrawable;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.common.EntityInfo;
import com.ximalaya.ting.android.common.LogProvider;
import com.ximalaya.ting.android.pagemonitor.CheckResult;
import com.ximalaya.ting.android.pagemonitor.MonitoredWebView;
import com.ximalaya.ting.android.pagemonitor.PageMonitor;
import com.ximalaya.ting.android.pagemonitor.PageMonitorListener;
import com.ximalaya.ting.httpclient.HttpConfig;
import com.ximalaya.ting.httpclient.RequestExecutor;

import app.trace.TraceManager;
import app.trace.util.SessionIdProvider;
import offline.resource.DeviceIdProvider;
import offline.resource.LoadCallback;
import offline.resource.NetworkAdapter;
import offline.resource.OfflineConfig;
import ext.sdk.offline.resource.api.OfflineLogger;
import offline.resource.OfflineResourceManager;
import offline.resource.RequestSigner;
import offline.resource.UrlInterceptor;
import apm.resource.ApmConfigProvider;
import resource.model.ResourceHandle;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class ImportSDKHelper {
    /**
     * Set to true by initOfflineResource before the offline config is built, and never cleared in
     * this class.
     */
    private static boolean sdkInitialized;
    /**
     * 52428800 is 50 × 1024 × 1024, and getHttpProxyCacheServerNoCache passes it to the builder's
     * a(int) call.
     */
    private static int maxProxyCacheSize = 52428800;

    /**
     * Set through a static PageMonitor call, not on any instance returned by newPageMonitor.
     */
    public static void ifUseBitmapCheckH5(boolean val) {
        PageMonitor.setH5CheckEnabled(val);
    }

    /**
     * Passes the token straight to the EncryptUtil singleton, and any Throwable it raises goes to
     * the caller.
     */
    public static String handleToken(final String token) throws Throwable {
        return EncryptUtil.getInstance().XHtdLsPZOw(token);
    }

    public static String getBootMark() {
        return EncryptUtil.getInstance().EIjSINnHkL();
    }

    public static String getUpdateMark() {
        return EncryptUtil.getInstance().lDgxpQfjzG();
    }

    /**
     * The loop reads a copy, and confMap itself is changed only by the final put. So an existing
     * "signature" entry, if non-empty, is included in what gets signed and is then overwritten. A
     * null confMap fails in the HashMap copy constructor.
     */
    public static String handleParams(Context context, Map<String, String> confMap) {
        EncryptUtil encryptUtil = EncryptUtil.getInstance();
        Map<String, String> tempMap = new HashMap<>(confMap);
        // The arrays are sized for every entry, but entries with a null or empty key or value are
        // skipped, so only the first idx slots are filled and idx is passed on as the count. For
        // example, {a=1, b="", c=3} gives idx 2 with a and c in the first two slots (in HashMap
        // order) and a trailing null slot.
        String[] keys = new String[tempMap.size()];
        String[] values = new String[tempMap.size()];

        int idx = 0;
        for (Map.Entry<String, String> entry : tempMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            keys[idx] = key;
            values[idx] = value;
            idx++;
        }
        String signature = encryptUtil.mAxzwUeIER(context, keys, values, idx);
        confMap.put("signature", signature);

        return signature;
    }

    /**
     * A null listener registers nothing. Timeouts and errors are forwarded without removing the
     * adapter, so they can arrive before the result. The adapter removes itself on onResult even
     * when the result is null, and in that case the listener hears nothing.
     */
    public static void addMonitorListener(final IPageMonitor.IMonitorListener listener) {
        if (listener == null) {
            return;
        }
        PageMonitor.addMonitorListener(new PageMonitorListener() {
            @Override
            public void onTimeOut() {
                listener.onTimeOut();
            }

            @Override
            public void onMonitorError(int code, String msg) {
                listener.onMonitorError(code, msg);
            }

            @Override
            public void onResult(final CheckResult result) {
                //移除监听，这个监听是一次性的
                PageMonitor.removeMonitorListener(this);
                if (result == null) {
                    return;
                }
                // Each getter reads through to the CheckResult when called rather than copying its
                // values up front.
                listener.onResult(new IPageMonitor.IMonitorResult() {
                    @Override
                    public long checkStartTime() {
                        return result.startTime();
                    }

                    @Override
                    public long checkEndTime() {
                        return result.endTime();
                    }

                    @Override
                    public String checkLog() {
                        return result.log();
                    }

                    @Override
                    public long cost() {
                        return result.cost();
                    }

                    @Override
                    public Bitmap checkResultBitmap() {
                        return result.bitmap();
                    }
                });
            }
        });
    }

    /**
     * Starts the trace log that XmLoggerWrapper writes to; it uploads through LogUploader, each
     * upload headed by the app (the SDK's app id, which the caller hands in), device and session.
     */
    public static void initXLog(final Context context, final String logDir) {
        // getHeadInfo builds a fresh EntityInfo on every call, so the device and session ids are
        // read at that moment rather than once at init.
        LogProvider head = new LogProvider() {
            @Override
            public EntityInfo getHeadInfo() {
                EntityInfo info = new EntityInfo();
                info.appId = logDir;
                info.deviceId = DeviceUtils.getDeviceId(context);
                info.sessionId = SessionIdProvider.getSessionId(context);
                return info;
            }
        };
        TraceManager.init(context, new app.trace.config.ResponseMeta(
                new com.ximalaya.ting.android.common.LogUploader(context, head, false)));
    }

    /**
     * Each call builds a new OkHttpClient and installs it on the shared RequestExecutor. Anything
     * the builder or executor throws propagates as Throwable.
     */
    public static void initHttpClient(final Context context) throws Throwable {
        RequestExecutor executor = RequestExecutor.getInstance();
        HttpConfig.HttpConfigBuilder builder = new HttpConfig.HttpConfigBuilder(context);
        builder.setClient(new OkHttpClient());
        executor.setConfig(builder.build());
    }

    /**
     * Adapts each SDK provider to the matching library interface, then hands the built
     * OfflineConfig to OfflineResourceManager.init. The adapters keep the providers and call them
     * only when the library asks, so device id, sample rate, connections, headers and interception
     * are answered live by the caller's objects. The context is narrowed to its Application for
     * the builder.
     */
    public static void initOfflineResource(Context context, final String deviceId, @NonNull final IOfflineResourceApi.ISignatureCreator signatureCreator,
                                           @NonNull final IOfflineResourceApi.IConfigCenterData configCenterData,
                                           @NonNull final IOfflineResourceApi.IHttpProvider httpProvider,
                                           @NonNull final IOfflineResourceApi.IWebInterceptProvider webInterceptProvider) {
        sdkInitialized = true;
        RequestSigner requestSigner = new RequestSigner() {
            @Override
            public String signature(Map<String, String> params) {
                return signatureCreator.signature(params);
            }

            public void signature(Map<String, String> params, boolean isGet) {
                signatureCreator.signature(params, isGet);
            }
        };
        OfflineConfig.OfflineConfigBuilder builder = new OfflineConfig.OfflineConfigBuilder((Application) context.getApplicationContext(), requestSigner);
        // Environment and debug mode are fixed here rather than taken from the caller.
        builder.setEnvironment(Storage.ONLINE);
        builder.setDebug(false);
        builder.setDeviceIdProvider(new DeviceIdProvider() {
            @Override
            public String deviceId() {
                return deviceId;
            }
        });
        builder.setMonitor(new ApmConfigProvider() {
            @Override
            public String apmSampleRate() {
                return configCenterData.apmSampleRate();
            }
        });
        builder.setConnectionFactory(new NetworkAdapter() {
            @Override
            public HttpURLConnection createHttpUrlConnection(String urlSpec, long timeoutMills) {
                return httpProvider.createHttpUrlConnection(urlSpec, timeoutMills);
            }

            @Override
            public Map<String, String> getHeaders() {
                return httpProvider.getHeaders();
            }

            @Override
            public boolean useNewServer() {
                return httpProvider.useNewServer();
            }
        });
        builder.setInterceptor(new UrlInterceptor() {
            @Override
            public boolean shouldIntercept(String url) {
                return webInterceptProvider.shouldIntercept(url);
            }
        });
        builder.setLogger(new OfflineLogger() {
            @Override
            public void log(String tag, String msg, String throwableMsg) {
            }
        });
        OfflineConfig config = builder.build();
        OfflineResourceManager.init(config);
    }

    /**
     * Before init, the listener gets onError with code -1 and no preload starts. After init, the
     * library's success and error callbacks are forwarded with the component id it reports. A null
     * listener is tolerated on every path.
     */
    public static void downloadComp(long compId, final IOfflineResourceApi.ISyncListener syncListener) {
        if (!sdkInitialized) {
            if (syncListener != null) {
                syncListener.onError(System.currentTimeMillis(), -1, "未初始化SDK");
            }
            return;
        }
        OfflineResourceManager.preload(compId, new LoadCallback() {
            @Override
            public void onSuccess(long compId) {
                if (syncListener != null) {
                    syncListener.onSuccess(compId);
                }
            }

            @Override
            public void onError(long compId, int code, String errorMsg) {
                if (syncListener != null) {
                    syncListener.onError(compId, code, errorMsg);
                }
            }
        });
    }

    /**
     * Before init, the deletion is silently ignored.
     */
    public static void deleteComp(long compId) {
        if (!sdkInitialized) {
            return;
        }
        OfflineResourceManager.markDeleted(compId);
    }

    /**
     * Reports false before init rather than querying OfflineResourceManager.
     */
    public static boolean isCompUsable(long compId) {
        if (!sdkInitialized) {
            return false;
        }
        return OfflineResourceManager.hasResource(compId);
    }

    /**
     * Returns null, not an empty list, both before init and when listing throws, so callers must
     * check for null.
     */
    public static List<Long> getCurrentComps() {
        if (!sdkInitialized) {
            return null;
        }
        try {
            return OfflineResourceManager.listResourceIds();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when not initialized or when the library has no resource for the url. Otherwise
     * the response carries the handle's mime type, encoding and input stream, and reading that
     * stream is left to the caller.
     */
    public static IOfflineResourceApi.InterceptResponse interceptRequest(String url) {
        if (!sdkInitialized) {
            return null;
        }
        ResourceHandle handle = OfflineResourceManager.getResource(url);
        if (handle == null) {
            return null;
        }
        return new IOfflineResourceApi.InterceptResponse(handle.getMimeType(), handle.getEncoding(), handle.getInputStream());
    }

    /**
     * Same as the url-only overload, but the lookup also receives the request headers through
     * getResourceWithParams.
     */
    public static IOfflineResourceApi.InterceptResponse interceptRequest(String url, Map<String, String> headers) {
        if (!sdkInitialized) {
            return null;
        }
        ResourceHandle handle = OfflineResourceManager.getResourceWithParams(url, headers);
        if (handle == null) {
            return null;
        }
        return new IOfflineResourceApi.InterceptResponse(handle.getMimeType(), handle.getEncoding(), handle.getInputStream());
    }

    /**
     * Each call creates its own PageMonitor, and the adapter forwards each call one to one.
     * onError maps to onWebMonitorError and putExtraInfo to putExtraKeyValue.
     */
    public static IPageMonitor newPageMonitor() {
        final PageMonitor monitor = new PageMonitor();
        return new IPageMonitor() {
            @Override
            public void onHttpError(String url, int code, String msg) {
                monitor.onHttpError(url, code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                monitor.onWebMonitorError(code, msg);
            }

            @Override
            public void putExtraInfo(String key, String val) {
                monitor.putExtraKeyValue(key, val);
            }

            @Override
            public void onPageCreate() {
                monitor.onPageCreate();
            }

            @Override
            public void onPageStop() {
                monitor.onPageStop();
            }

            @Override
            public void onPageFinish() {
                monitor.onPageFinish();
            }

            @Override
            public void webviewMonitor(final IWebView webView) {
                // The monitored view reads through the IWebView on every call, so url changes made
                // after startWebCheck are seen.
                monitor.startWebCheck(new MonitoredWebView() {
                    @Override
                    public View webView() {
                        return webView.webView();
                    }

                    @Override
                    public String getUrl() {
                        return webView.getUrl();
                    }

                    @Override
                    public String getOriginUrl() {
                        return webView.getOriginUrl();
                    }
                });
            }

            @Override
            public void onPageLoadStart() {
                monitor.onPageLoadStart();
            }

            @Override
            public void onPageLoadFinished() {
                monitor.onPageLoadFinished();
            }

            @Override
            public void onViewCreate() {
                monitor.onViewCreate();
            }
        };
    }

    public static IXmLogger newXmLogger(String type, String subType) {
        return new XmLoggerWrapper(type, subType);
    }

    public static IHttpProxyCacheServer getHttpProxyCacheServerNoCache(Context context) {
        // Builds the proxy object with the 52428800 value. The adapter delegates isCached to
        // b(url) and getProxyUrl to a(url).
        f.a builder = new f.a(context);
        builder.a(maxProxyCacheSize);
        final f proxyServer = builder.a();
        return new IHttpProxyCacheServer() {
            @Override
            public boolean isCached(String url) {
                return proxyServer.b(url);
            }

            @Override
            public String getProxyUrl(String url) {
                return proxyServer.a(url);
            }
        };
    }

    /**
     * Collects key-value pairs into one TraceEvent and emits it on toLog. If TraceEvent.create
     * throws, logger stays null, so every put and toLog does nothing and getLogContent returns
     * null, instead of failing.
     */
    static final class XmLoggerWrapper implements IXmLogger {
        final private boolean asyncFlush;
        private TraceManager.TraceEvent logger;

        private XmLoggerWrapper(String type, String subType) {
            try {
                logger = TraceManager.TraceEvent.create(type, subType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fixed to true here, so toLog always goes through TraceManager.log.
            asyncFlush = true;
        }

        @Override
        public void put(String key, String value) {
            if (logger == null) {
                return;
            }
            logger.putString(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            if (logger == null) {
                return;
            }
            logger.putInt(key, value);
        }

        @Override
        public void putFloat(String key, float value) {
            if (logger == null) {
                return;
            }
            logger.putFloat(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            if (logger == null) {
                return;
            }
            logger.putBoolean(key, value);
        }

        @Override
        public void toLog() {
            if (logger == null) {
                return;
            }
            if (asyncFlush) {
                TraceManager.log(logger);
            } else {
                TraceManager.saveEvent(logger);
            }
        }

        @Override
        public String getLogContent() {
            if (logger == null) {
                return null;
            }
            // For example, type "ad" and subType "show" give "type=ad;subType=show;content="
            // followed by the event's content.
            return "type=" + logger.getType() + ";subType=" + logger.getSubType() + ";content=" + logger.getContent();
        }
    }

    /**
     * Throws a RuntimeException for any Activity that is not an androidx FragmentActivity,
     * including null. The returned adapter looks up the support FragmentManager again on each
     * call.
     */
    public static IFragmentManager getFragmentManager(final Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            throw new RuntimeException("此activity必须是androidx.fragment.app.FragmentActivity  " + activity);
        }
        return new IFragmentManager() {
            @Override
            public FragmentManager getFragmentManager() {
                return ((FragmentActivity) activity).getSupportFragmentManager();
            }
        };
    }

    /**
     * The file stream is closed once decoded. Playback starts before the drawable is returned,
     * and a missing file throws FileNotFoundException to the caller.
     */
    public static AdFrameSequenceDrawable getAdFrameSequenceDrawable(String path) throws Exception {
        FrameSequence frameSequence;
        // try-with-resources also closes the stream when decodeStream throws.
        try (FileInputStream is = new FileInputStream(path)) {
            frameSequence = FrameSequence.decodeStream(is);
        }
        AdFrameSequenceDrawable drawable = new AdFrameSequenceDrawable(frameSequence);
        drawable.start();
        return drawable;
    }

    /**
     * A null activity returns at once. Any other failure, such as the activity not being a
     * FragmentActivity or the object not being a Fragment, is printed and swallowed.
     * commitNowAllowingStateLoss applies the removal synchronously even after the activity's state
     * is saved.
     */
    public static void removeFragment(Activity activity, Object fragment) {
        if (activity == null) {
            return;
        }
        try {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().remove((Fragment) fragment).commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike removeFragment there is no null check, but the NullPointerException from a null
     * activity is caught in the same way, so failures never reach the caller.
     */
    public static void addFragment(Activity activity, int containerViewId, Object fragment) {
        try {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(containerViewId, (Fragment) fragment).commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the app id with a new IWXAPI, then launches the release build of the mini program.
     * If the install check throws, WeChat is treated as installed and the launch is still tried.
     * The listener hears openFail when WeChat is not installed or sendReq returns false, and
     * openSuccess otherwise. Errors from createWXAPI, registerApp or sendReq propagate to the
     * caller.
     */
    public static void openWxApplets(Context context, String appId, String userName, String path, final IOpenWxAppletResult listener) throws Throwable {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        boolean isWxAppInstalled;
        try {
            isWxAppInstalled = api.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
            isWxAppInstalled = true;
        }

        if (!isWxAppInstalled) {
            if (listener != null) {
                listener.openFail();
            }
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        req.transaction = "8";
        boolean isOk = api.sendReq(req);
        if (listener != null) {
            if (!isOk) {
                listener.openFail();
            } else {
                listener.openSuccess();
            }
        }
    }

    /**
     * openWxApplets calls exactly one of these per launch attempt when a listener is given, unless
     * an exception escapes first.
     */
    public interface IOpenWxAppletResult {
        void openFail();

        void openSuccess();
    }
}
