/*
 * Hosts a web page in a WebView from the com.tencent.smtt SDK inside the BaseHybridView frame, and
 * ties the page's events to the title bar, loading view and error view. createWebView builds the
 * view, installs the two inner client classes and the settings, then wraps the view in a
 * HybridWebView adapter; innerWebView is only assigned there, so loadUrl and the listener methods
 * depend on it having run first. Each client callback hands the event to the optional user client
 * set through setWebChromeClient or setWebViewClient, and the built-in handling runs after it or
 * only when the user client does not claim the event. The loadFailed flag is shared between the
 * clients: onPageStarted clears it, the error callbacks set it, and progress and page-finished
 * handling read it. When loadUrl was given offlineEnabled, resource requests the user client does
 * not answer can be served from the offline resource cache.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IOfflineResourceApi;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.hybridview.callback.PermissionCallback;
import com.ximalaya.ting.android.adsdk.hybridview.view.BaseHybridView;
import com.ximalaya.ting.android.adsdk.hybridview.view.ProgressController;
import com.ximalaya.ting.android.adsdk.hybridview.view.ScrollWebViewUseX5;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.WebViewWrapperFactory;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.WebViewPatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HybridViewUseX5 extends BaseHybridView implements IPageMonitor.IWebView {

    /**
     * Clients supplied by the embedding code, null until set; each event reaches them before this
     * view's own handling.
     */
    protected WebViewClient userWebViewClient;
    protected WebChromeClient userWebChromeClient;
    /**
     * Set only when an error's URL matches the current or original page URL, and cleared on every
     * onPageStarted; while true, progress is reset and the page title is not shown on finish.
     */
    private boolean loadFailed;
    /**
     * Adapter returned by createWebView; null before that call.
     */
    private HybridWebView hostView;
    /**
     * Passed as the retain argument of every geolocation callback invoke, so the WebView may keep
     * the answer for that origin.
     */
    private boolean retainPermission = true;
    /**
     * The concrete WebView, assigned in createWebView.
     */
    private WebView innerWebView;
    /**
     * Value from the last loadUrl call; both shouldInterceptRequest overloads check it before
     * consulting the offline cache.
     */
    private boolean offlineEnabled;

    @Override
    public IPageMonitor.ICopyBackForwardList getCopyBackForwardList() {
        if (hostView != null) {
            return hostView.getCopyBackForwardList();
        }
        return null;
    }

    @Override
    public String getUrl() {
        if (innerWebView != null) {
            return innerWebView.getUrl();
        }
        return null;
    }

    @Override
    public void setWebChromeClient(Object chromeClient) {
        if (chromeClient instanceof WebChromeClient) {
            userWebChromeClient = (WebChromeClient) chromeClient;
        }
    }

    @Override
    public void setWebViewClient(Object webViewClient) {
        if (webViewClient instanceof WebViewClient) {
            userWebViewClient = (WebViewClient) webViewClient;
        }
    }

    /**
     * Appends the SDK suffix after a space, so the engine's default string stays in front, e.g.
     * "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... <suffix>"; calling this twice would append it
     * twice. The time taken, in milliseconds, goes to the page monitor as "native_ua" when one
     * exists.
     */
    protected void setupUa(WebSettings settings) {
        long begin = System.currentTimeMillis();
        final String userAgent = HybridSdk.getUserAgentSuffix();
        settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);
        long costManage = System.currentTimeMillis() - begin;
        if (getXmPageMonitor() != null) {
            getXmPageMonitor().putExtraInfo("native_ua", costManage + "");
        }
    }

    /**
     * Applies a fixed set of settings; a null view is ignored. It runs once from createWebView,
     * before the adapter is created.
     */
    protected void setupWebSettings(WebView x5WebView) {
        if (x5WebView == null) {
            return;
        }
        com.tencent.smtt.sdk.WebSettings x5Webset = x5WebView.getSettings();
        x5Webset.setBuiltInZoomControls(false);

        // Form data and passwords entered in pages are not stored by the engine.
        x5Webset.setSaveFormData(false);
        x5Webset.setSavePassword(false);

        //设置JS可用
        x5Webset.setJavaScriptEnabled(true);

        //设置可以支持缩放
        x5Webset.setSupportZoom(true);

        // 设置默认加载的可视范围是大视野范围
        x5Webset.setLoadWithOverviewMode(true);

        // With overview mode, pages honour their viewport meta tag and are zoomed out to fit the
        // view's width.
        x5Webset.setUseWideViewPort(true);

        x5Webset.setDatabaseEnabled(true);
        x5Webset.setGeolocationEnabled(true);
        x5Webset.setAllowFileAccess(true);

        //设置开启DomStorage
        x5Webset.setDomStorageEnabled(true);

        // Lets scripts call window.open without a user gesture.
        x5Webset.setJavaScriptCanOpenWindowsAutomatically(true);
        x5WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Remote content debugging is turned on only for debug builds on API 19 and above.
        if (HybridSdk.isDebug() && Build.VERSION.SDK_INT >= 19) {
            x5WebView.setWebContentsDebuggingEnabled(true);
        }
        // Third-party cookies are accepted only from API 21 on, where this call exists.
        if (Build.VERSION.SDK_INT >= 21) {
            com.tencent.smtt.sdk.CookieManager.getInstance().setAcceptThirdPartyCookies(x5WebView, true);
        }
        if (Build.VERSION.SDK_INT > 16) {
            // Any exception here is printed and the remaining settings are still applied.
            try {
                x5Webset.setMediaPlaybackRequiresUserGesture(false);
                if (Build.VERSION.SDK_INT > 21) {
                    // 允许加载 http 与 https 混合内容
                    x5Webset.setMixedContentMode(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        x5Webset.setAppCacheEnabled(true);
        // getDir returns, creating it if needed, the app-private "cache" directory, whose path
        // becomes the application cache location.
        x5Webset.setAppCachePath(getContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            x5WebView.setDefaultFocusHighlightEnabled(false);
        }
        x5Webset.setAllowFileAccess(true);
        //文字默认缩放大小
        x5Webset.setTextZoom(100);
        // Done last, so the reported timing covers only the user agent step.
        setupUa(x5Webset);
    }

    /**
     * Chrome client that hands each event to userWebChromeClient and adds title and progress
     * updates to the title bar.
     */
    final class HybridWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (userWebChromeClient != null) {
                userWebChromeClient.onConsoleMessage(consoleMessage);
            }
            // Console messages are always reported as handled, whatever the user client does with
            // them.
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
            if (userWebChromeClient != null) {
                // With no user client, nothing happens for this legacy chooser call.
                userWebChromeClient.openFileChooser(uploadFile, acceptType, captureType);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
            if (userWebChromeClient != null) {
                userWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            }
            // On API 23 and above, when the app holds neither location permission, both are
            // requested through host; otherwise, on older APIs or when either permission is
            // already granted, the page is allowed at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    HybridSdk.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED && HybridSdk.getApplication().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                final String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                PermissionCallback callbackWithPermission = new PermissionCallback() {
                    @Override
                    public void onResult(int requestCode, String[] permissionsResult) {
                        // Results under any other request code are ignored here. The page is
                        // allowed if any requested permission appears in the result array, e.g.
                        // ["android.permission.ACCESS_COARSE_LOCATION"] matches the first entry
                        // and allows it, while an empty array falls through to refusal.
                        if (requestCode == 100) {
                            for (String permission : permissions) {
                                for (String result : permissionsResult) {
                                    if (TextUtils.equals(permission, result)) {
                                        callback.invoke(origin, true, retainPermission);
                                        return;
                                    }
                                }
                            }
                            callback.invoke(origin, false, retainPermission);
                        }
                    }
                };
                // The host is asked only when no permission interceptor is set and a host exists.
                if (permissionRequestInterceptor == null && host != null) {
                    host.requestPermissions(permissions, callbackWithPermission);
                } else {
                    // Nobody is asked, so the page is answered with a refusal.
                    callback.invoke(origin, false, retainPermission);
                }
            } else {
                callback.invoke(origin, true, retainPermission);
            }
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            if (userWebChromeClient != null) {
                userWebChromeClient.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (userWebChromeClient != null) {
                userWebChromeClient.onHideCustomView();
            }
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            // The user client takes the alert only by returning true; false falls through to the
            // default dialog.
            if (userWebChromeClient != null && userWebChromeClient.onJsAlert(webView, url, message, result)) {
                return true;
            }
            return super.onJsAlert(webView, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult promptResult) {
            // Same pattern as onJsAlert: the default prompt handling runs unless the user client
            // returns true.
            boolean hasOverride = false;
            if (userWebChromeClient != null) {
                hasOverride = userWebChromeClient.onJsPrompt(webView, url, message, defaultValue, promptResult);
            }
            if (hasOverride) {
                return hasOverride;
            } else {
                return super.onJsPrompt(webView, url, message, defaultValue, promptResult);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
            // The user client's chooser is used when it returns true; otherwise the base class
            // decides.
            if (userWebChromeClient != null && userWebChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
                return true;
            }
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (userWebChromeClient != null) {
                userWebChromeClient.onReceivedTitle(webView, title);
            }
            // Empty or null titles keep the previous title bar text, such as the loading text set
            // in onPageStarted.
            if (!TextUtils.isEmpty(title)) {
                getTitleView().setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            if (userWebChromeClient != null) {
                userWebChromeClient.onProgressChanged(webView, progress);
            }
            // While loading succeeds, the bar follows progress; at 100, or once the load has
            // failed, it is reset to 0 and hidden. Nothing here makes the bar visible again.
            if (loadFailed || progress == 100) {
                // 加载失败或者加载完成，进度归零
                getTitleView().setLoadingProgress(0);
                getTitleView().setProgressBarState(View.GONE);
            } else {
                getTitleView().setLoadingProgress(progress);
            }
            super.onProgressChanged(webView, progress);
        }
    }

    /**
     * Page client that hands events to userWebViewClient and drives the load state, page monitor,
     * title bar, error view, offline interception and URL filtering.
     */
    final class HybridWebViewClient extends WebViewClient {

        /**
         * While this is empty, the back-stack guard in doUpdateVisitedHistory is skipped.
         */
        private String lastUrl = "";

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            if (userWebViewClient != null) {
                userWebViewClient.doUpdateVisitedHistory(webView, url, isReload);
            }
            // 回到 lastUrl 且历史只有两条时，不更新关闭按钮
            if (!TextUtils.isEmpty(lastUrl)) {
                com.tencent.smtt.sdk.WebBackForwardList list = webView.copyBackForwardList();
                if (lastUrl.equals(url) && webView.canGoBack() && list != null && list.getSize() == 2) {
                    return;
                }
            }
            boolean canGoBack = webView.canGoBack();
            getTitleView().setCloseState(canGoBack ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView webView, com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler, SslError sslError) {
            sslErrorHandler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            WebResourceResponse response = null;
            if (userWebViewClient != null) {
                response = userWebViewClient.shouldInterceptRequest(webView, url);
            }
            if (response == null && offlineEnabled) {
                IOfflineResourceApi.InterceptResponse interceptResponse = ImportSDKHelper.interceptRequest(url);
                if (interceptResponse != null) {
                    response = new WebResourceResponse(interceptResponse.getMimeType(),
                            interceptResponse.getEncoding(), interceptResponse.getInputStream());
                }
            }
            return response;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
            WebResourceResponse response = null;
            if (userWebViewClient != null) {
                response = userWebViewClient.shouldInterceptRequest(webView, request);
            }
            if (response == null && offlineEnabled) {
                IOfflineResourceApi.InterceptResponse interceptResponse =
                        ImportSDKHelper.interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
                if (interceptResponse != null) {
                    if (request.getRequestHeaders() != null && request.getRequestHeaders().containsKey("Origin")) {
                        // 带 Origin 头的请求，返回缓存资源时附加跨域响应头
                        Map<String, String> headers = new HashMap<>();
                        headers.put("access-control-allow-credentials", "true");
                        headers.put("access-control-allow-methods", "GET, POST, OPTIONS");
                        headers.put("access-control-allow-origin", "*");
                        headers.put("Access-Control-Allow-Headers", "Content-Type");
                        response = new WebResourceResponse(interceptResponse.getMimeType(),
                                interceptResponse.getEncoding(), 200, "OK", headers, interceptResponse.getInputStream());
                    } else {
                        response = new WebResourceResponse(interceptResponse.getMimeType(),
                                interceptResponse.getEncoding(), interceptResponse.getInputStream());
                    }
                }
            }
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (getWebLoadState() != null) {
                getWebLoadState().onUrlLoading(url);
            }
            if (userWebViewClient != null && userWebViewClient.shouldOverrideUrlLoading(webView, url)) {
                return true;
            }
            boolean use19WevView = Build.VERSION.SDK_INT == 19 && url.startsWith("http")
                    && (url.contains("&loadtag=webview") || url.contains("?loadtag=webview"));
            if (use19WevView) {
                return false;
            } else if (url.startsWith("about:blank")) {
                return true;
            } else if (loadInterceptor != null && loadInterceptor.shouldOverrideUrl(HybridViewUseX5.this, url)) {
                return true;
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    if (!TextUtils.equals("http", uri.getScheme()) && !TextUtils.equals("https", uri.getScheme())) {
                        return true;
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(webView, request);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            if (getXmPageMonitor() != null) {
                getXmPageMonitor().webviewMonitor(HybridViewUseX5.this);
            }
            loadFailed = false;
            if (userWebViewClient != null) {
                userWebViewClient.onPageStarted(webView, url, bitmap);
            }
            getTitleView().setTitle("加载中...");
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if (getWebLoadState() != null) {
                getWebLoadState().onLoadFinished(url);
            }
            if (getXmPageMonitor() != null) {
                getXmPageMonitor().onPageLoadFinished();
            }
            if (userWebViewClient != null) {
                userWebViewClient.onPageFinished(webView, url);
            }
            // 加载完成，进度归零
            getTitleView().setLoadingProgress(0);
            getTitleView().setProgressBarState(View.GONE);
            // 未加载失败时隐藏错误页并显示网页标题
            if (!loadFailed) {
                getErrorView().hide();
                getTitleView().setTitle(webView.getTitle());
            }
            getLoadingView().hide();
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request, WebResourceError error) {
            if (request != null && getWebLoadState() != null) {
                getWebLoadState().onLoadError(request.getUrl());
            }
            super.onReceivedError(webView, request, error);
            if (!request.isForMainFrame()) {
                onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
            if (userWebViewClient != null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    userWebViewClient.onReceivedError(webView, request, error);
                }
            }
            if (getXmPageMonitor() != null && error != null && error.getDescription() != null) {
                getXmPageMonitor().onError(error.getErrorCode(), error.getDescription().toString());
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            if (getWebLoadState() != null) {
                Uri uri = null;
                try {
                    uri = Uri.parse(failingUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getWebLoadState().onLoadError(uri);
            }
            if (userWebViewClient != null) {
                userWebViewClient.onReceivedError(webView, errorCode, description, failingUrl);
            }
            if (TextUtils.equals(failingUrl, webView.getUrl()) || TextUtils.equals(failingUrl, webView.getOriginalUrl())) {
                loadFailed = true;
                getTitleView().setTitle("网页无法打开");
                getTitleView().setProgressBarState(View.GONE);
                getErrorView().show();
            }
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (request != null && getWebLoadState() != null) {
                getWebLoadState().onLoadError(request.getUrl());
            }
            super.onReceivedHttpError(webView, request, errorResponse);
            if (getXmPageMonitor() != null) {
                getXmPageMonitor().onHttpError(request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            }
            if (userWebViewClient != null) {
                if (Build.VERSION.SDK_INT >= 23) {
                    userWebViewClient.onReceivedHttpError(webView, request, errorResponse);
                }
            }
            // Falls back to an empty string when the request has no URL, so the comparison below
            // then only matches an empty page URL.
            String url = "";
            if (request.getUrl() != null) {
                url = request.getUrl().toString();
            }
            if (TextUtils.equals(url, webView.getUrl()) || TextUtils.equals(url, webView.getOriginalUrl())) {
                loadFailed = true;
                getTitleView().setProgressBarState(View.GONE);
                getErrorView().show();
            }
        }
    }

    public HybridViewUseX5(@NonNull Context context) {
        super(context);
    }

    public HybridViewUseX5(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HybridViewUseX5(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final HybridWebView createWebView() {
        ScrollWebViewUseX5 x5WebView = new ScrollWebViewUseX5(getContext());
        x5WebView.setWebChromeClient(new HybridWebChromeClient());
        x5WebView.setWebViewClient(new HybridWebViewClient());
        innerWebView = x5WebView;
        setupWebSettings(innerWebView);
        hostView = WebViewWrapperFactory.createAdapter(x5WebView);
        WebViewPatch.applyPatch(hostView);
        return hostView;
    }

    @Override
    public final void loadUrl(String url, boolean offlineEnabled) {
        // The offline flag is stored before the interceptor check, so it is kept even when the
        // interceptor consumes the URL. Otherwise the loading view is shown, progress reset and
        // the monitor started before the page load and the base class call.
        this.offlineEnabled = offlineEnabled;
        if (loadInterceptor != null) {
            if (loadInterceptor.shouldOverrideUrl(this, url)) {
                return;
            }
        }
        getLoadingView().show(null);
        getTitleView().setLoadingProgress(0);
        if (getXmPageMonitor() != null) {
            getXmPageMonitor().onPageLoadStart();
        }
        innerWebView.loadUrl(url);
        super.loadUrl(url, offlineEnabled);
    }

    @Override
    public final void addScrollListener(ProgressController listener) {
        if (innerWebView instanceof ScrollWebViewUseX5) {
            ScrollWebViewUseX5 scrollWebView = (ScrollWebViewUseX5) innerWebView;
            if (listener != null) {
                List<ProgressController> listeners = scrollWebView.scrollListeners;
                if (listeners == null || !listeners.contains(listener)) {
                    if (scrollWebView.scrollListeners == null) {
                        scrollWebView.scrollListeners = new ArrayList<>();
                    }
                    scrollWebView.scrollListeners.add(listener);
                }
            }
        }
    }

    @Override
    public final void removeScrollListener(ProgressController listener) {
        if (innerWebView instanceof ScrollWebViewUseX5) {
            List<ProgressController> listeners = ((ScrollWebViewUseX5) innerWebView).scrollListeners;
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public View webView() {
        return innerWebView;
    }
}
