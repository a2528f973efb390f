/*
 * Contract for an embedded web page that a host attaches to. It covers navigation (load, reload,
 * back and forward), lifecycle and scroll listener registration, the current and original URLs,
 * and replaceable title, loading and error views. BaseHybridView queues lifecycle listeners until
 * attachHost provides a host.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.android.adsdk.hybridview.HybridWebView;
import com.ximalaya.ting.android.adsdk.hybridview.callback.Callback;
import com.ximalaya.ting.android.adsdk.hybridview.callback.UrlInterceptor;
import com.ximalaya.ting.android.adsdk.hybridview.lifecycle.PageLifecycle;

public interface HybridView extends Releasable {

    /**
     * In BaseHybridView, lifecycle listeners added before this call are handed to the host when it
     * is made.
     */
    void attachHost(HybridHost attachHost);

    void loadUrl(String url, boolean needLogin);

    void addLifecycleListener(PageLifecycle listener);

    void addScrollListener(ProgressController listener);

    void close();

    void removeLifecycleListener(PageLifecycle listener);

    void removeScrollListener(ProgressController listener);

    void reload();

    boolean isActive();

    /**
     * Returns whether a back step was taken, so a caller can fall back to its own handling when
     * false.
     */
    boolean goBack();

    boolean canGoBack();

    boolean goForward();

    void onPageFinished();

    Context getAttachContext();

    /**
     * BaseHybridView returns itself here.
     */
    View getContentView();

    String getCurrentUrl();

    ErrorView getErrorView();

    LoadingView getLoadingView();

    String getOriginUrl();

    TitleBar2 getTitleView();

    HybridWebView getWebView();

    void setErrorView(ErrorView errorView);

    /**
     * set url request dispatcher
     *
     * @param interceptor interceptor
     */
    void setLoadInterceptor(UrlInterceptor interceptor);

    void setLoadingView(LoadingView loadingView);

    void setPermissionRequestInterceptor(Callback callback);

    void setTitleView(TitleBar2 titleView);
}
