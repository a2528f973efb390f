/*
 * Shows a web page in a WebView inside the SDK's fragment stack, taking the URL and a title-bar
 * flag from the arguments that newInstance builds. initUi loads the URL and installs pageClient
 * and chromeClient. For hosts accepted by isXimalayaHost, pageClient pushes the saved cookies and
 * the current access token into the WebView when a page starts, and saves the WebView's cookies
 * for that URL when it finishes. Two URLs are intercepted: the open-app action goes to
 * AppLauncher, and a fixed pay_success URL refreshes login info, broadcasts "refresh_data_action"
 * and closes the page. The back button steps through WebView history before leaving the fragment.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.helper.FeatureFlags;
import com.ximalaya.ting.android.miyataopensdk.helper.JsBridge;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.AppLauncher;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * <p>
 * 显示html5
 */
public class NativeHybridFragment extends BaseFragment2 {

    /**
     * Returns true when the WebView used up the back step by moving to its previous history entry,
     * so onBackClick leaves the fragment only on false. It needs initUi to have assigned webView.
     */
    public boolean goBackInWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    private WebView webView;
    private ProgressBar loadingProgress;

    /**
     * Cookies move in a loop: onPageStarted writes the saved "wv-cookie" string into the cookie
     * store through syncCookies, and onPageFinished reads the store back into that preference, so
     * cookies set by matched pages carry over to later visits.
     */
    private final WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            loadingProgress.setVisibility(View.GONE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Only matched hosts overwrite the saved preference, so cookies from other sites are
            // never stored and replayed by syncCookies.
            if (isXimalayaHost(url)) {
                String cookieStr = cookieManager.getCookie(url);
                SharedPreferencesUtil.getInstance(mContext).saveString("wv-cookie", cookieStr);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingProgress.setVisibility(View.VISIBLE);
            // Cookies are restored only for hosts that isXimalayaHost accepts; other pages load
            // with whatever the cookie store already holds.
            if (isXimalayaHost(url)) {
                syncCookies(getContext(), url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An exception while matching or handling the URL is printed, and the URL then falls
            // through to the default handling below.
            try {
                if (url.equals(ConstantsOpenSdk.OPEN_APP_ACTION)) {
                    AppLauncher.openUrl(mContext, url);
                    return true;
                }

                // Returning true cancels loading of this payment-result URL; the fragment reacts
                // in native code instead of showing a page.
                if (url.equals("http://open_ui_sdk_scheme/open_sdk/com.example.miyataopensdkdemo/pay_success")) {
                    // The request takes an empty parameter map. On success, the returned login
                    // info replaces the stored one only when both the response and its data are
                    // non-null.
                    ApiRequests.getUserInfo(new HashMap<>(), new IDataCallBack<ResponseData<LoginInfoModelNew>>() {
                        @Override
                        public void onSuccess(@Nullable ResponseData<LoginInfoModelNew> responseData) {
                            if (responseData != null) {
                                if (responseData.getData() != null) {
                                    LoginInfoModelNew newData = responseData.getData();
                                    LoginManager2.peekInstance().setLoginInfo(newData);
                                }
                            }

                            // The broadcast and goBack run even when the response carries no data,
                            // so a success callback always closes the page. onError does nothing,
                            // so the page stays open.
                            Intent intent = new Intent("refresh_data_action");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            goBack();
                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every other URL gets the default handling. A null url throws inside the try and also
            // ends up here.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private final WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // A page script alert becomes a native dialog that cannot be cancelled and has one
            // confirm button.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(webView.getContext());
            alertDialog.setMessage(message)
                    .setPositiveButton("确定", null);
            alertDialog.setCancelable(false);
            alertDialog.create()
                    .show();
            // The JsResult is confirmed as soon as the dialog is shown, not when the button is
            // tapped, so the script continues without waiting. Returning true suppresses the
            // WebView's own alert.
            jsResult.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // Progress runs from 0 to 100 and drives the bar that onPageStarted shows and
            // onPageFinished hides.
            loadingProgress.setProgress(progress);
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Each reported document title replaces the title-bar text, so navigating inside the
            // WebView updates the title.
            setTitleText(title);
            Logger2.d("sjc", "网页标题:" + title);
        }
    };

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_native_hybrid;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.framework_native_hybrid_web);
        loadingProgress = (ProgressBar) findViewById(R.id.framework_native_hybrid_progress);

        getTitleBar().getActionView("back")
                .setOnClickListener(v -> onBackClick(v));

        // Without arguments the fragment closes at once; newInstance always supplies them.
        if (getArguments() != null) {
            // When key_show_title is true, the title bar is hidden and the content container is
            // moved down by the status bar height instead.
            if (getArguments().getBoolean("key_show_title", false)) {
                getTitleBar().hideTitleBar();
                applyStatusBarMargin((ViewGroup) findViewById(R.id.framework_native_hybrid_container));
            }

            String url = getArguments().getString("key_url");
            // A null or empty URL closes the fragment before the WebView is configured.
            if (TextUtils.isEmpty(url)) {
                goBack();
                return;
            }

            webView.loadUrl(url);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(pageClient);
            // Page script reaches the JsBridge methods through the global object
            // nativeJsInterface, whatever URL is loaded.
            webView.addJavascriptInterface(new JsBridge(), "nativeJsInterface");
            // The check is strictly greater, so the mixed-content mode is set only from API 22 up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setBlockNetworkImage(false);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Per-WebView third-party cookie acceptance exists from API 21. It lets embedded
            // frames keep their cookies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
        } else {
            goBack();
        }
    }

    @Override
    protected boolean isMainTabVisible() {
        return false;
    }

    @Nullable
    @Override
    protected String getPageLogicName() {
        return "NativeHybridFragment";
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The main tabs are hidden while this page is shown (isMainTabVisible returns false), so
        // they are shown again here. After this, webView is null and goBackInWebView must not be
        // called.
        showMainActivityTabs();
        webView.destroy();
        webView = null;
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // The auditioning flag is true only between this resume and the next onPause.
        PlayerHistoryManager.getInstance().setAuditioning(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        PlayerHistoryManager.getInstance().setAuditioning(false);
    }

    /**
     * The back button walks WebView history first and hands off to the fragment's back handling
     * only when no history entry is left.
     */
    private void onBackClick(View v) {
        if (!goBackInWebView()) {
            handleBackPress(false);
        }
    }


    /**
     * Sets showTitle to false, so the title bar stays visible.
     */
    public static NativeHybridFragment newInstance(String url) {
        return newInstance(url, false);
    }

    public static NativeHybridFragment newInstance(String url, boolean showTitle) {
        NativeHybridFragment fragment = new NativeHybridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_url", url);
        bundle.putBoolean("key_show_title", showTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    /**
     * Adds the status bar height to the container's existing top margin only when
     * immersiveStatusBar is on and the params support margins. Because it adds rather than sets,
     * each extra call would push the container down again; initUi calls it once.
     */
    private void applyStatusBarMargin(ViewGroup container) {
        if (FeatureFlags.immersiveStatusBar) {
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin += ScreenUtil.getStatusBarHeight(mContext);
                container.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Accepts the fixed domain itself or any host ending in a dot plus that domain, compared in
     * lower case. A host that only ends with the same letters and has no dot before them is
     * rejected. A null or empty URL, or one with no host, returns false.
     */
    private static boolean isXimalayaHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("ximalaya.com") || host.endsWith(".ximalaya.com");
    }

    /**
     * Replays each ';'-separated entry of the saved string onto url, then adds the access token
     * cookie scoped to the domain with path "/". For example, the saved string "a=1; b=2" leads to
     * setCookie(url, "a=1") and setCookie(url, "b=2"). Any exception is logged, and the cookie
     * store stays as far as it got.
     */
    private void syncCookies(Context context, String url) {
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session cookies are dropped first, so the replayed values and the token take their
            // place.
            cookieManager.removeSessionCookie();
            String cookieStr = SharedPreferencesUtil.getInstance(mContext).getString("wv-cookie");
            String[] cookies = cookieStr.split(";");
            if (!TextUtils.isEmpty(cookieStr)) {
                for (String cookie : cookies) {
                    cookieManager.setCookie(url, cookie.trim());
                }
            }
            cookieManager.setCookie(url, "access_token=" + AccessTokenManager.getInstanse().getAccessToken() + ";domain=.ximalaya.com;path=/");
            // CookieSyncManager flushes the cookie store to storage on older platforms.
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Logger2.d("NativeHybridFragment Cookie", e.toString());
        }
    }
}
