/*
 * Hosts a page in a scrolling WebView and ties its web and chrome callbacks to the title bar,
 * loading view and error view that the base hybrid view supplies. createWebView builds the
 * WebView, attaches the internal WebClient and ChromeClient, applies settings and the user-agent
 * suffix, then wraps it; later calls read innerWebView and webViewHolder, so they see null until
 * it has run. Callers register their own clients through setWebViewClient and setWebChromeClient,
 * and the internal clients forward most events to them before updating the UI. loadUrl records
 * whether offline resources may answer requests, and loadError, set on main-page failures and
 * cleared on each page start, keeps later progress and finish events from hiding the error view.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IOfflineResourceApi;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.hybridview.callback.PermissionCallback;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.WebViewWrapperFactory;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.WebViewPatch;
import com.ximalaya.ting.android.adsdk.hybridview.view.BaseHybridView;
import com.ximalaya.ting.android.adsdk.hybridview.view.ProgressController;
import com.ximalaya.ting.android.adsdk.hybridview.view.ScrollWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HybridView extends BaseHybridView implements IPageMonitor.IWebView {

    /**
     * Caller-supplied client stored by setWebViewClient; null until set, and every internal
     * callback checks it for null before forwarding.
     */
    protected WebViewClient viewClient;
    /**
     * Caller-supplied chrome client; ChromeClient forwards to it only when it is non-null.
     */
    protected WebChromeClient chromeClient;
    /**
     * True once the page's own URL has failed; reset in onPageStarted and read by onPageFinished
     * and onProgressChanged so they leave the error view up.
     */
    private boolean loadError;
    /**
     * The raw WebView made by createWebView; null before that call, which is why getUrl and
     * webView can return null.
     */
    private WebView innerWebView;
    /**
     * Wrapper returned from createWebView; it supplies the back-forward list copy handed to the
     * page monitor.
     */
    private HybridWebView webViewHolder;
    /**
     * Copied on each loadUrl call; while false, neither shouldInterceptRequest overload consults
     * the offline resource source.
     */
    private boolean offlineEnabled;
    /**
     * Passed as the retain argument of every GeolocationPermissions.Callback.invoke, so each
     * answer the page gets is asked to be remembered.
     */
    private boolean defaultFlag = true;

    public HybridView(@NonNull Context context) {
        super(context);
    }

    public HybridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HybridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final HybridWebView createWebView() {
        WebView webView = new ScrollWebView(getContext());
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebClient());
        innerWebView = webView;
        setupWebSettings(webView);
        HybridWebView webViewWrapper = WebViewWrapperFactory.createAdapter(webView);
        webViewHolder = webViewWrapper;
        WebViewPatch.applyPatch(webViewWrapper);
        return webViewWrapper;
    }

    @Override
    public IPageMonitor.ICopyBackForwardList getCopyBackForwardList() {
        // Delegates to the wrapper; null before createWebView has run.
        return webViewHolder != null ? webViewHolder.getCopyBackForwardList() : null;
    }

    @Override
    public String getUrl() {
        return innerWebView != null ? innerWebView.getUrl() : null;
    }

    @Override
    public void setWebChromeClient(Object chromeClient) {
        // Anything that is not a WebChromeClient, null included, is ignored, so a stored client
        // cannot be cleared through this setter.
        if (chromeClient instanceof WebChromeClient) {
            this.chromeClient = (WebChromeClient) chromeClient;
        }

    }

    @Override
    public void setWebViewClient(Object viewClient) {
        // Same rule as setWebChromeClient: null or another type keeps the current client.
        if (viewClient instanceof WebViewClient) {
            this.viewClient = (WebViewClient) viewClient;
        }
    }

    /**
     * 设置用户代理
     */
    protected void setupUa(WebSettings settings) {
        // Appends the suffix after a space to the current agent string and records the elapsed
        // milliseconds under the key native_ua when a page monitor exists; a 3 ms lookup stores
        // the string "3".
        long startTime = System.currentTimeMillis();
        String uaSuffix = HybridSdk.getUserAgentSuffix();
        settings.setUserAgentString(settings.getUserAgentString() + " " + uaSuffix);

        long consumingTime = System.currentTimeMillis() - startTime;
        if (getXmPageMonitor() != null) {
            getXmPageMonitor().putExtraInfo("native_ua", "" + consumingTime);
        }
    }

    /**
     * 设置webview的信息
     */
    protected void setupWebSettings(WebView webView) {
        // A null view is ignored, so no settings and no user-agent suffix are applied.
        if (webView == null)
            return;
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        // Zoom gestures are supported while the built-in on-screen controls stay off; overview
        // mode with a wide viewport fits the page width to the view.
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        //缓存
        settings.setDatabaseEnabled(true);
        //定位权限
        settings.setGeolocationEnabled(true);
        //手机文件访问
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        //是否允许  JS  自动打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The debugging switch is static and nothing here turns it off, so once set in debug mode
        // it stays on for the process.
        if (HybridSdk.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //debug模式下为所有WebView开启远程调试
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets this view store and send cookies for third-party origins.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Media may start without a user gesture, and above Lollipop an HTTPS page may load some
        // HTTP subresources; an exception from either setter is printed and skipped so the
        // remaining settings still apply.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            try {
                settings.setMediaPlaybackRequiresUserGesture(false);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        settings.setAppCacheEnabled(true);
        // App cache goes to the app-private directory named cache, which getDir creates when it is
        // absent.
        String appCacheDir = getContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCacheDir);

        // O 版本关闭默认焦点高亮
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.setDefaultFocusHighlightEnabled(false);
        }

        settings.setAllowFileAccess(true);

        int textSizeInPixel = 100;
        // Fixed at 100 percent, so this setting itself does not scale page text.
        settings.setTextZoom(textSizeInPixel);
        // Runs last, after every other setting, and is the only place the agent suffix is added.
        setupUa(settings);

    }

    @Override
    public View webView() {
        return innerWebView;
    }

    @Override
    public final void addScrollListener(@Nullable ProgressController listener) {
        // Only a ScrollWebView holds listeners; before createWebView or with another view type the
        // call does nothing.
        WebView webView = this.innerWebView;
        if (webView instanceof ScrollWebView) {
            ScrollWebView scrollWebView = (ScrollWebView) webView;
            // Null listeners and duplicates are dropped and the list is created on the first add,
            // so a listener registered twice is stored once.
            if (listener != null) {
                List<ProgressController> scrollListeners = scrollWebView.scrollListeners;
                if (scrollListeners == null || !scrollListeners.contains(listener)) {
                    if (scrollWebView.scrollListeners == null) {
                        scrollWebView.scrollListeners = new ArrayList<>();
                    }
                    scrollWebView.scrollListeners.add(listener);
                }
            }
        }
    }

    @Override
    public final void removeScrollListener(@Nullable ProgressController listener) {
        WebView webView = this.innerWebView;
        if (webView instanceof ScrollWebView) {
            ScrollWebView scrollWebView = (ScrollWebView) webView;
            // Removing a listener that was never added, or null, leaves the list unchanged.
            if (scrollWebView.scrollListeners != null) {
                scrollWebView.scrollListeners.remove(listener);
            }
        }
    }

    @Override
    public final void loadUrl(String url, boolean offlineEnabled) {
        // Stored before the interceptor check, so even a load the interceptor takes over changes
        // how later requests are intercepted.
        this.offlineEnabled = offlineEnabled;

        // If the inherited loadInterceptor claims the URL, no loading UI, monitor event or WebView
        // load happens.
        if (loadInterceptor != null && loadInterceptor.shouldOverrideUrl(this, url)) {
            return;
        }

        // The loading view and a zeroed progress bar appear before the load starts; onPageFinished
        // hides them again.
        getLoadingView().show(null);
        getTitleView().setLoadingProgress(0);


        if (getXmPageMonitor() != null) {
            getXmPageMonitor().onPageLoadStart();
        }

        // Requires createWebView to have run, since innerWebView is used here without a null
        // check.
        innerWebView.loadUrl(url);
        // The base class hears of the load only after the WebView has started it.
        super.loadUrl(url, offlineEnabled);
    }

    /**
     * webviewClient
     */
    final class WebClient extends WebViewClient {
        /**
         * Last URL recorded in history; starts empty, so the first doUpdateVisitedHistory always
         * records its URL and sets the close button.
         */
        private String lastUrl = "";

        public WebClient() {
        }

        /**
         * 4.4 版本上，url 以 http 开头并且参数包含 loadtag=webview 时不拦截加载
         */
        private static boolean isLoadTagUrl(String url) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                return false;
            }
            if (!url.startsWith("http")) {
                return false;
            }
            return url.contains("&loadtag=webview") || url.contains("?loadtag=webview");
        }

        @Override
        public final void doUpdateVisitedHistory(WebView webView, String url, boolean topLevelResource) {
            // The caller's client sees every history update, including those this method then
            // ignores.
            super.doUpdateVisitedHistory(webView, url, topLevelResource);
            if (viewClient != null) {
                viewClient.doUpdateVisitedHistory(webView, url, topLevelResource);
            }
            // A repeat of the last URL while back is possible and history holds exactly two
            // entries returns early, leaving lastUrl and the close button as they were; any other
            // update records the URL and shows the close button whenever back navigation is
            // possible.
            if (!TextUtils.isEmpty(lastUrl)) {
                WebBackForwardList forwardList = webView.copyBackForwardList();
                if (lastUrl.equals(url) && webView.canGoBack() && forwardList != null && forwardList.getSize() == 2) {
                    return;
                }
            }
            lastUrl = url;
            boolean canGoBack = webView.canGoBack();
            getTitleView().setCloseState(canGoBack ? View.VISIBLE : View.GONE);

        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            // Load state, page monitor and caller client are all told before the UI is reset.
            if (getWebLoadState() != null) {
                getWebLoadState().onLoadFinished(url);
            }

            if (getXmPageMonitor() != null) {
                getXmPageMonitor().onPageLoadFinished();
            }
            if (viewClient != null) {
                viewClient.onPageFinished(webView, url);
            }
            getTitleView().setLoadingProgress(0);
            getTitleView().setProgressBarState(View.GONE);
            // After a main-page error the error view and its title stay, since the page title
            // would replace the error text; the loading view is hidden either way.
            if (!loadError) {
                getErrorView().hide();
                getTitleView().setTitle(webView.getTitle());
            }
            getLoadingView().hide();
            super.onPageFinished(webView, url);

        }

        @Override
        public final void onPageStarted(WebView webView, String url, Bitmap icon) {
            // Each page start registers this view with the page monitor again, then clears
            // loadError so the new load can hide an earlier error view.
            if (getXmPageMonitor() != null) {
                getXmPageMonitor().webviewMonitor(HybridView.this);
            }

            loadError = false;
            if (viewClient != null) {
                viewClient.onPageStarted(webView, url, icon);
            }
            // Placeholder title until onReceivedTitle or onPageFinished supplies the real one.
            getTitleView().setTitle("加载中...");
            super.onPageStarted(webView, url, icon);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            // The load state hears of every failing request, sub-resources included.
            if (request != null && getWebLoadState() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWebLoadState().onLoadError(request.getUrl());
            }

            super.onReceivedError(webView, request, error);
            // On API 23 and up, a sub-resource error is passed to the four-argument overload
            // below, which reports to the load state and caller again and shows the error view
            // only when the failed URL is the page's own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !request.isForMainFrame()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl()
                            .toString());
                }
            }
            // The caller's client receives this overload only on API 23 and up.
            if (viewClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                viewClient.onReceivedError(webView, request, error);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public final void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            // As with onReceivedError, every failing request, not just the page, reaches the load
            // state.
            if (request != null && getWebLoadState() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWebLoadState().onLoadError(request.getUrl());
            }

            super.onReceivedHttpError(webView, request, errorResponse);
            // The monitor gets the URL, status code and reason phrase, for example a 404 with Not
            // Found.
            if (getXmPageMonitor() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getXmPageMonitor().onHttpError(request.getUrl()
                        .toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            }
            if (viewClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                viewClient.onReceivedHttpError(webView, request, errorResponse);
            }

            // Only a failure of the page's current or original URL sets loadError and shows the
            // error view; a failing image or script leaves the page alone, and unlike the legacy
            // error path the title is not changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final String url = request.getUrl() != null ? request.getUrl().toString() : "";
                if (TextUtils.equals(url, webView.getUrl()) || TextUtils.equals(url, webView.getOriginalUrl())) {
                    loadError = true;
                    getTitleView().setProgressBarState(View.GONE);
                    getErrorView().show();

                }
            }
        }

        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Every certificate error cancels the load, and the caller's client is not consulted.
            sslErrorHandler.cancel();// 证书错误时取消加载
        }


        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The caller's client answers first; offline resources are tried only when it returns
            // null and the current load allowed offline use, and a null result lets the WebView
            // fetch from the network.
            WebResourceResponse superResult = null;
            if (viewClient != null) {
                superResult = viewClient.shouldInterceptRequest(view, url);
            }
            if (superResult == null && offlineEnabled) {
                IOfflineResourceApi.InterceptResponse interceptResponse = ImportSDKHelper.interceptRequest(url);
                if (interceptResponse != null) {
                    superResult = new WebResourceResponse(interceptResponse.getMimeType(), interceptResponse.getEncoding(), interceptResponse.getInputStream());
                }
            }
            return superResult;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // The platform default for this overload passes the URL string on to the overload
            // below, so both paths share its checks.
            return super.shouldOverrideUrlLoading(webView, request);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // The load state is always told; then the caller's client, the KitKat loadtag case,
            // about:blank, the inherited interceptor and the default each get a turn, and the
            // first decisive answer wins. With no caller client, about:blank?x returns true and is
            // not loaded, while a tagged http URL on API 19 returns false even if the interceptor
            // would have claimed it.
            if (getWebLoadState() != null) {
                getWebLoadState().onUrlLoading(url);
            }
            if (viewClient != null && viewClient.shouldOverrideUrlLoading(webView, url)) {
                return true;
            }
            if (isLoadTagUrl(url)) {
                return false;
            }
            if (url.startsWith("about:blank")) {
                return true;
            }
            if (loadInterceptor != null && loadInterceptor.shouldOverrideUrl(HybridView.this, url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }


        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            WebResourceResponse superResult = null;
            if (viewClient != null) {
                superResult = viewClient.shouldInterceptRequest(webView, request);
            }
            if (superResult == null && offlineEnabled) {
                IOfflineResourceApi.InterceptResponse interceptResponse = ImportSDKHelper.interceptRequest(request.getUrl()
                        .toString(), request.getRequestHeaders());

                if (interceptResponse != null) {
                    // Requests carrying an Origin header get a 200 OK response with permissive
                    // CORS headers so cross-origin fetches of offline files are accepted; other
                    // requests get the plain three-argument response.
                    if (request.getRequestHeaders() != null && request.getRequestHeaders().containsKey("Origin")) {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("access-control-allow-credentials", "true");
                        headers.put("access-control-allow-methods", "GET, POST, OPTIONS");
                        headers.put("access-control-allow-origin", "*");
                        headers.put("Access-Control-Allow-Headers", "Content-Type");
                        superResult = new WebResourceResponse(interceptResponse.getMimeType(), interceptResponse.getEncoding(), 200, "OK", headers, interceptResponse.getInputStream());
                    } else {
                        superResult = new WebResourceResponse(interceptResponse.getMimeType(), interceptResponse.getEncoding(), interceptResponse.getInputStream());
                    }
                }
            }
            return superResult;
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failUrl) {
            // failUrl is parsed for the load state; if parsing throws, the exception is printed
            // and null is passed on.
            if (getWebLoadState() != null) {
                Uri uri = null;
                try {
                    uri = Uri.parse(failUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getWebLoadState().onLoadError(uri);
            }
            if (viewClient != null) {
                viewClient.onReceivedError(webView, errorCode, description, failUrl);
            }
            // Only failures of the page's current or original URL set loadError, replace the title
            // and show the error view.
            if (TextUtils.equals(failUrl, webView.getUrl()) || TextUtils.equals(failUrl, webView.getOriginalUrl())) {
                loadError = true;
                getTitleView().setTitle("网页无法打开");
                getTitleView().setProgressBarState(View.GONE);
                getErrorView().show();

            }
        }
    }

    /**
     * 继承WebChromeClient
     */
    final class ChromeClient extends WebChromeClient {

        public ChromeClient() {
        }

        @Override
        public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (chromeClient != null) {
                chromeClient.onConsoleMessage(consoleMessage);
            }
            return true;
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String s, final GeolocationPermissions.Callback callback) {
            if (chromeClient != null) {
                chromeClient.onGeolocationPermissionsShowPrompt(s, callback);
            }
            //判断当前定位的权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && HybridSdk.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && HybridSdk.getApplication().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Reached on API 23 and up when neither fine nor coarse location is granted, and
                // both are then requested; otherwise, including on older versions, the page is
                // granted location at once.
                final String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                PermissionCallback permissionCallback = new PermissionCallback() {
                    @Override
                    public final void onResult(int requestCode, String[] grantedPermissions) {
                        // Only request code 100 answers the page; any other code leaves the
                        // callback unused. If only coarse location comes back, the first outer
                        // pass finds it, the flag turns true and the page is granted location.
                        if (requestCode == 100) {
                            boolean isGpsPermission = false;
                            for (String permission : permissions) {
                                if (isGpsPermission) {
                                    break;
                                }
                                for (String grantedPermission : grantedPermissions) {
                                    if (TextUtils.equals(permission, grantedPermission)) {
                                        isGpsPermission = true;
                                        break;
                                    }
                                }
                            }
                            callback.invoke(s, isGpsPermission, defaultFlag);
                        }
                    }
                };
                // The host is asked only when no permissionRequestInterceptor is set, and the
                // early return leaves the answer to permissionCallback.
                if (permissionRequestInterceptor == null) {
                    if (host != null) {
                        host.requestPermissions(permissions, permissionCallback);
                        return;
                    }
                }
                // Nobody is asked, so the page is answered with a refusal.
                callback.invoke(s, false, defaultFlag);
            } else {
                callback.invoke(s, true, defaultFlag);
            }
        }

        @Override
        public final void onHideCustomView() {
            if (chromeClient != null) {
                chromeClient.onHideCustomView();
            }
        }

        @Override
        public final boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
            // A true answer from the caller means it shows the dialog itself; otherwise the
            // default alert handling applies.
            if (chromeClient != null && chromeClient.onJsAlert(webView, url, message, jsResult)) {
                return true;
            }
            return super.onJsAlert(webView, url, message, jsResult);
        }

        @Override
        public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            boolean superResult = false;
            if (chromeClient != null) {
                superResult = chromeClient.onJsPrompt(view, url, message, defaultValue, result);
            }
            // The default is skipped once the caller returns true, because || short-circuits.
            return superResult || super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public final void onProgressChanged(WebView webView, int newProgress) {
            if (chromeClient != null) {
                chromeClient.onProgressChanged(webView, newProgress);
            }
            // Progress 45 with no error shows 45; progress 100, or any progress after a main-page
            // error, zeroes and hides the bar.
            if (!loadError && newProgress != 100) {
                getTitleView().setLoadingProgress(newProgress);
            } else {
                getTitleView().setLoadingProgress(0);
                getTitleView().setProgressBarState(View.GONE);
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (chromeClient != null) {
                chromeClient.onReceivedTitle(webView, title);
            }
            // Empty titles are ignored, so the placeholder or error title stays.
            if (!TextUtils.isEmpty(title)) {
                getTitleView().setTitle(title);
            }
        }

        @Override
        public final void onShowCustomView(View view, CustomViewCallback callback) {
            // Without a caller client, full-screen requests get no handling here.
            if (chromeClient != null) {
                chromeClient.onShowCustomView(view, callback);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The caller is asked only on Lollipop and later; if it declines, the platform default
            // returns false and no chooser opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (chromeClient != null && chromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
                    return true;
                }
            }
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

    }

}
