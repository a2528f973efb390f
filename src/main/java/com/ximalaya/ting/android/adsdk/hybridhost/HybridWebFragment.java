/*
 * A fragment that hosts a hybrid web view for an ad landing page, driven by a ParcelableJump read
 * from its arguments. onCreate reads the jump model and reports a load type to the IPageLoadState
 * that setPageLoadState supplied beforehand. getContainerLayoutId then picks the X5 or standard
 * layout, initUi wires the views, web clients and PageState, and loadData starts the page monitor
 * and loads the URL. Fragment lifecycle callbacks fan out to two listener sets, while load, error,
 * download and close events go to pageLoadState. toFinish marks the page finishing and asks
 * ImportSDKHelper to remove it.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IHybridFragment;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.external.fragment.BaseFragment;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageListener;
import com.ximalaya.ting.android.adsdk.hybridview.HybridWebView;
import com.ximalaya.ting.android.adsdk.hybridview.JsPromptChromeClient;
import com.ximalaya.ting.android.adsdk.hybridview.NavigationListener;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.PageState;
import com.ximalaya.ting.android.adsdk.hybridview.TencentHybridWebViewClient;
import com.ximalaya.ting.android.adsdk.hybridview.TencentJsPromptChromeClient;
import com.ximalaya.ting.android.adsdk.hybridview.HybridWebViewClient;
import com.ximalaya.ting.android.adsdk.hybridview.LoadingHandler;
import com.ximalaya.ting.android.adsdk.hybridview.lifecycle.PageLifecycle;
import com.ximalaya.ting.android.adsdk.hybridview.callback.PermissionCallback;
import com.ximalaya.ting.android.adsdk.hybridview.view.BaseHybridView;
import com.ximalaya.ting.android.adsdk.hybridview.view.HybridHost;
import com.ximalaya.ting.android.adsdk.hybridview.view.HybridView;
import com.ximalaya.ting.android.adsdk.hybridview.view.MenuItemHolder;
import com.ximalaya.ting.android.adsdk.hybridview.view.TitleBar2;
import com.ximalaya.ting.android.adsdk.landingpage.LandingPageResData;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.jump.ParcelableJump;

import java.util.HashSet;
import java.util.Set;

public final class HybridWebFragment extends BaseFragment implements DownloadListener, IHybridFragment, HybridPageHost, NavigationListener, HybridHost {

    /**
     * Receives resume, pause, stop and destroy, plus onReset whenever the loading view hides.
     * addLifecycleListener refuses null.
     */
    private final Set<PageLifecycle> lifecycleListeners = new HashSet<>();
    /**
     * Receives host start, resume, pause, stop, back and destroy events. Unlike
     * lifecycleListeners, addListener lets null in, and iteration skips it.
     */
    private final Set<HybridPageListener> hybridListeners = new HashSet<>();
    /**
     * Set in onCreate from the arguments; when it is null, onCreate finishes the page. It is
     * package-visible so ShareMenuCallback can read the share data.
     */
    ParcelableJump jumpModel;
    /**
     * Null until initUi runs, so handleIntent must not be called before then.
     */
    private PageState pageState;
    private BaseHybridView hybridView;
    private ViewGroup topViewGroup;
    /**
     * Supplied by setPageLoadState. While it is null, every load, error, download and close report
     * is skipped.
     */
    private IPageLoadState pageLoadState;
    /**
     * Landing-page component id used to choose the load type. Zero or below skips the preload
     * lookup and keeps type 200.
     */
    private long pageId;
    /**
     * Set by toFinish so isPageVisible reports false while removal is still pending.
     */
    boolean finishing = false;
    private IFragmentFinish finishListener;
    /**
     * Decided in getContainerLayoutId and read in initUi, so the inflated layout and the chosen
     * web clients always match.
     */
    private boolean useX5;

    /**
     * Hiding the loading view is the moment lifecycle listeners get onReset.
     */
    private final LoadingHandler lifecycleHook = new LoadingHandler() {
        @Override
        public final void hide() {
            forEachLifecycleListener(this::notifyReset);
        }

        private void notifyReset(PageLifecycle listener) {
            listener.onReset(HybridWebFragment.this);
        }
    };


    @Override
    public Set<HybridPageListener> getListeners() {
        return hybridListeners;
    }

    @Override
    public boolean isActive() {
        return isFragmentAlive(this);
    }

    @Override
    public Activity getHostActivity() {
        return getActivityCompat();
    }

    @Override
    public boolean isPageVisible() {
        // Also false as soon as toFinish sets finishing, even while the fragment is still added
        // and visible.
        return isAddedCompat() && isVisibleCompat() && !isRemoving() && !isDetached() && !finishing;
    }

    /**
     * Null entries are skipped because addListener does not reject them.
     */
    private void forEachHybridListener(ItemConsumer<HybridPageListener> action) {
        for (HybridPageListener listener : hybridListeners) {
            if (listener != null) {
                action.accept(listener);
            }
        }
    }

    /**
     * Reports false if the fragment is being removed, or if its activity is missing, finishing or
     * restricted. isDestroyed exists only from API 17. If it throws, the error is logged and the
     * fragment still counts as alive.
     */
    private static boolean isFragmentAlive(BaseFragment fragment) {
        if (fragment.isRemovingCompat() || fragment.getActivityCompat() == null || fragment.getActivityCompat().isFinishing() || fragment.getActivityCompat().isRestricted()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                if (fragment.getActivityCompat().isDestroyed()) {
                    return false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }


    @Override
    public int getContainerLayoutId() {
        // Reads jumpModel, so it must run after onCreate. X5 is used only when the jump asks for
        // it and the X5 WebView class is present. Example: isUseX5WebView true without that class
        // picks the standard layout and the standard clients.
        useX5 = jumpModel.isUseX5WebView() && isX5Available();
        return ResourceHelper.getLayoutId(getContext(), useX5 ? "xm_ad_hybrid_layout_use_x5" : "xm_ad_hybrid_layout");
    }

    @Override
    public ViewGroup getHybridTopViewGroup() {
        return topViewGroup;
    }

    @Override
    public PageState getPageState() {
        return pageState;
    }

    @Override
    public LoadingHandler getLoadingHandler() {
        return lifecycleHook;
    }

    /**
     * Prefix check only: http and https both pass, as does any string that begins with those four
     * letters.
     */
    static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            return url.startsWith("http");
        }
    }

    private static void dispatchConfigurationChanged(final Configuration newConfig, HybridPageListener listener) {
    }

    private static void dispatchUserVisibleHint(final boolean isUserVisibleHint, HybridPageListener listener) {
    }

    private static void onActivityResultForListener(final int requestCode, final int resultCode, final Intent data, HybridPageListener listener) {
    }

    private void hideTitleIfNeeded() {
        // 隐藏标题
        if (jumpModel != null && !jumpModel.isShowTitle()) {
            // A missing hybrid view or title bar is silently ignored; the title is hidden only
            // when the jump model says not to show it.
            if (hybridView != null) {
                TitleBar2 titleView = hybridView.getTitleView();
                if (titleView != null) {
                    titleView.getView().setVisibility(View.GONE);
                }
            }
        }
    }

    private void addShareMenu() {
        // The share item is added at most once. It needs share data with a non-empty link, and no
        // item keyed "share" may exist yet, so repeated loadData calls do not duplicate it.
        if (jumpModel != null && jumpModel.getAdShareData() != null && !TextUtils.isEmpty(jumpModel.getAdShareData().getLinkUrl())) {
            if (hybridView.getTitleView().getMenuItem("share") == null) {
                MenuItemHolder menuItemHolder = new MenuItemHolder("share", "分享", "xm_ad_host_image_share", -1, new ShareMenuCallback(this));
                hybridView.getTitleView().addMenuItem(menuItemHolder);
            }
        }
    }

    @Override
    public final HybridView getHybridView() {
        return this.hybridView;
    }

    @Override
    public final void requestPermissions(String[] permissions, PermissionCallback onResult) {
        // Below API 23 nothing is requested and the callback is never called. The fixed code 100
        // is matched later in onRequestPermissionsResult, and a newer request replaces the stored
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionRequestCode = 100;
            this.permissionCallback = onResult;
            Activity activityCompat = getActivityCompat();
            if (activityCompat != null) {
                activityCompat.requestPermissions(permissions, this.permissionRequestCode);
            }
        }
    }

    private int permissionRequestCode;
    private PermissionCallback permissionCallback;

    @Override
    public void addListener(HybridPageListener listener) {
        hybridListeners.add(listener);
    }

    @Override
    public void removeListener(HybridPageListener listener) {
        hybridListeners.remove(listener);
    }

    private ParcelableJump getJumpModelFromArguments() {
        // Null when there are no arguments, no jump key, or a null parcelable under that key.
        Bundle arguments = getArgumentsCompat();
        if (arguments != null) {
            if (arguments.containsKey(HybridUtils.JUMP_MODEL_KEY)) {
                ParcelableJump parcelable = arguments.getParcelable(HybridUtils.JUMP_MODEL_KEY);
                if (parcelable == null) {
                    return null;
                }
                return parcelable;
            }
        }
        return null;
    }

    private static boolean isX5Available() {
        try {
            // Probing by class name detects whether the X5 WebView is bundled without linking to
            // it at compile time.
            Class.forName("com.tencent.smtt.sdk.WebView");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void initUi(@Nullable Bundle savedInstanceState) {
        // Ids are resolved from names at runtime, so both the X5 and the standard layout must
        // define these view names.
        hybridView = (BaseHybridView) findViewById(ResourceHelper.getId(getContext(), "xm_ad_hybrid_view"));
        topViewGroup = (ViewGroup) findViewById(ResourceHelper.getId(getContext(), "host_top_video"));
        // Each method looks up the current web view on every call. With no web view, getUrl
        // returns null and the other two do nothing.
        pageState = new PageState() {
            @Override
            public final String getUrl() {
                HybridWebView webView = hybridView.getWebView();
                return webView != null ? webView.getUrl() : null;
            }

            @Override
            public final void setUrl(String url) {
                HybridWebView webView = hybridView.getWebView();
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }

            @Override
            public final void evaluateJavascript(String script) {
                HybridWebView webView = hybridView.getWebView();
                if (webView != null) {
                    webView.evaluateJavascript(script);
                }
            }
        };
        HybridWebView webView = this.hybridView.getWebView();
        if (webView != null) {
            webView.setWebViewClient(this);
        }
        // After the fragment is set as the web view's client, the hybrid view gets this host, the
        // load-state callback and the external URL interceptor.
        hybridView.attachHost(this);
        hybridView.setWebLoadState(this);
        hybridView.setLoadInterceptor(new ExternalUrlHandler());
        // The client pair must agree with the layout that getContainerLayoutId chose through
        // useX5.
        if (useX5) {
            hybridView.setWebChromeClient(new TencentJsPromptChromeClient(this));
            hybridView.setWebViewClient(new TencentHybridWebViewClient(this));
        } else {
            hybridView.setWebChromeClient(new JsPromptChromeClient(this));
            hybridView.setWebViewClient(new HybridWebViewClient(this));
        }
        hideTitleIfNeeded();
    }

    @Override
    public void loadData() {
        // A monitor result is reported to pageLoadState as first-paint success; any exception from
        // that report is only logged.
        com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor.IMonitorListener iMonitorListener = new com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor.IMonitorListener() {
            @Override
            public void onResult(com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor.IMonitorResult result) {
                try {
                    if (pageLoadState != null) {
                        // -------- 加载成功通知 -------
                        pageLoadState.onAdUrlLoadFirstPaintSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMonitorError(int i, String s) {
            }

            @Override
            public void onTimeOut() {
            }
        };

        ImportSDKHelper.addMonitorListener(iMonitorListener);
        // Offline resources stay on when the config has no such key.
        boolean useOfflineResource = JsonConfigStore.getInstance().getBoolean("offlineResource", true);
        // jumpModel is non-null here because onCreate finishes the page otherwise. The share menu
        // is added after the load starts and uses the title view found in initUi.
        hybridView.loadUrl(jumpModel.getUrl(), useOfflineResource);
        addShareMenu();
    }

    @Override
    public final void addLifecycleListener(final PageLifecycle listener) {
        if (listener != null) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public final void removeLifecycleListener(PageLifecycle listener) {
        lifecycleListeners.remove(listener);
    }

    private void forEachLifecycleListener(ItemConsumer<PageLifecycle> action) {
        for (PageLifecycle listener : lifecycleListeners) {
            if (listener != null) {
                action.accept(listener);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        forEachHybridListener(listener -> onActivityResultForListener(requestCode, resultCode, data, listener));
    }

    @Override
    public boolean onBackPressed() {
        // Listeners hear the back press first. Web history then consumes it if possible; returning
        // false lets the host handle it.
        forEachHybridListener(HybridPageListener::onHostBackPressed);
        if (hybridView.canGoBack()) {
            hybridView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        forEachHybridListener(listener -> dispatchConfigurationChanged(newConfig, listener));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The bitmap-check flag is pushed before super.onCreate and defaults to true when the
        // config has no such key.
        ImportSDKHelper.ifUseBitmapCheckH5(JsonConfigStore.getInstance().getBoolean("UseBitmapCheckH5", true));
        super.onCreate(savedInstanceState);
        jumpModel = getJumpModelFromArguments();
        // Without a jump model or its adapterModel, the page finishes at once. The load type is
        // reported only if setPageLoadState ran before onCreate.
        if (jumpModel != null && jumpModel.adapterModel != null) {
            if (pageLoadState != null) {
                // 200 by default; 103 for a recorded id, 101/102 for a preloaded entry depending on its state
                PreloadAdManager preloadAdManager = PreloadAdManager.getInstance();
                long id = pageId;
                int loadType = 200;
                // Example: pageId 7 in downloadedCompIds gives 103; if not recorded but in
                // landingPages with isPreload true, 101, with isPreload false, 102. A pageId of 0 or an
                // unusable component keeps 200.
                if (id > 0L && ImportSDKHelper.isCompUsable(id)) {
                    if (preloadAdManager.downloadedCompIds.contains(id)) {
                        loadType = 103;
                    } else {
                        // Landing pages are loaded lazily on first need before the search. The
                        // first entry with a matching id decides between 101 and 102.
                        if (!preloadAdManager.landingPageLoaded) {
                            preloadAdManager.loadLandingPages(XmAdSdk.getInstance().context);
                        }
                        for (LandingPageResData resData : preloadAdManager.landingPages) {
                            if (resData.landingPageResId == id) {
                                loadType = resData.isPreload ? 101 : 102;
                                break;
                            }
                        }
                    }
                }
                // The wrapper reads hybridView on every call, so it yields null until initUi has
                // found the view after onCreate.
                pageLoadState.onAdUrlLoadStart(loadType, new IPageMonitor.IWebView() {
                    @Override
                    public View webView() {
                        if (hybridView != null && hybridView.getWebView() != null) {
                            return hybridView.getWebView().getContentView();
                        }
                        return null;
                    }


                    @Override
                    public String getUrl() {
                        if (hybridView == null) {
                            return null;
                        }
                        return hybridView.getCurrentUrl();
                    }

                    @Override
                    public String getOriginUrl() {
                        if (hybridView == null) {
                            return null;
                        }
                        return hybridView.getOriginUrl();
                    }

                    @Override
                    public com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor.ICopyBackForwardList getCopyBackForwardList() {
                        if (hybridView != null && hybridView.getWebView() != null) {
                            return hybridView.getWebView().getCopyBackForwardList();
                        }
                        return null;
                    }
                });
            }
        } else {
            toFinish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lifecycle listeners are told before hybrid listeners, and both only after the superclass
        // has handled destroy.
        forEachLifecycleListener(PageLifecycle::onDestroy);
        forEachHybridListener(listener -> notifyHybridDestroy(listener));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Close is reported in order: finish listener, page monitor, then pageLoadState, each only
        // if present.
        if (finishListener != null) {
            finishListener.onFragmentFinish();
        }
        if (hybridView != null && hybridView.xmPageMonitor != null) {
            hybridView.xmPageMonitor.onPageFinish();
        }
        if (pageLoadState != null) {
            pageLoadState.onWebClose();
        }
    }

    private void setFinishListener(IFragmentFinish finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Downloads are only logged and forwarded; the fragment starts none itself.
        Logger2.verbose("---------msg", " ------ onDownloadStart url = " + url);
        if (pageLoadState != null) {
            pageLoadState.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        forEachLifecycleListener(PageLifecycle::onPause);
        forEachHybridListener(HybridPageListener::onHostPause);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code stored by requestPermissions is handled. The callback gets the permission
        // names but not grantResults.
        if (requestCode == this.permissionRequestCode) {
            this.permissionCallback.onResult(requestCode, permissions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        forEachLifecycleListener(PageLifecycle::onResume);
        forEachHybridListener(HybridPageListener::onHostResume);
    }

    @Override
    public void onStart() {
        super.onStart();
        forEachHybridListener(HybridPageListener::onHostStart);
    }

    @Override
    public void onStop() {
        super.onStop();
        forEachLifecycleListener(PageLifecycle::onStop);
        forEachHybridListener(HybridPageListener::onHostStop);
    }

    @Override
    public void setPageLoadState(long pageId, IHybridFragment.IPageLoadState state) {
        // Must be called before onCreate, which reads both values to compute and report the load
        // type.
        this.pageId = pageId;
        this.pageLoadState = state;
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisibleHint) {
        super.setUserVisibleHint(isUserVisibleHint);
        forEachHybridListener(listener -> dispatchUserVisibleHint(isUserVisibleHint, listener));
    }

    private void notifyHybridDestroy(HybridPageListener listener) {
        listener.onHostDestroy(this);
    }

    @Override
    public void toFinish() {
        // The flag is set first, so isPageVisible turns false at once rather than after removal
        // completes.
        this.finishing = true;
        ImportSDKHelper.removeFragment(getActivityCompat(), this);
    }

    @Override
    public void close() {
        toFinish();
    }

    @Override
    public NativeResponse2 handleIntent(Intent intent) {
        // An intent without a data URI fails. Otherwise its URI is loaded into the current web
        // view through pageState.
        Uri uri = intent.getData();
        if (uri == null) {
            return NativeResponse2.failResponse();
        }
        pageState.setUrl(uri.toString());
        return NativeResponse2.successResponse();
    }

    @Override
    public void onLoadFinished(String url) {
        if (pageLoadState != null) {
            // -------- 加载成功通知 -------
            pageLoadState.onAdUrlLoadSuccess(url);
        }
    }

    @Override
    public void onLoadError(Uri uri) {
        // An error is reported only when the failed URI occurs within the current URL and is an
        // http or https URI on a non-loopback host. Example: a failed custom-scheme URI inside the
        // current page stays silent, while the failed page URI itself is reported.
        if (uri == null || hybridView == null) {
            return;
        }
        if (pageLoadState == null) {
            return;
        }
        String currentUrl = hybridView.getCurrentUrl();
        if (currentUrl == null) {
            return;
        }
        if (currentUrl.contains(uri.toString())) {
            if (uri != null && !"127.0.0.1".equals(uri.getHost()) && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
                pageLoadState.onAdUrlLoadError();
            }
        }

    }

    @Override
    public void onUrlLoading(String jsUrl) {
        // Every intercepted navigation is forwarded unchanged when a load-state callback is set.
        if (pageLoadState != null) {
            pageLoadState.onShouldOverrideUrlLoading(jsUrl);
        }
    }

    @Override
    public Activity getPageActivity() {
        return getActivityCompat();
    }


}
