/*
 * Builds a FrameLayout page from the xm_ad_view_hybrid layout, with a title container on top of a
 * content container that holds a web view. The constructor inflates the layout, installs a default
 * load interceptor, then asks the subclass for a web view through createWebView and puts that web
 * view's content view into the content container. Lifecycle listeners added before attachHost wait
 * in a pending list. attachHost hands them to the host and registers an internal listener that
 * resumes, pauses and destroys the web view and reports stop events to a page monitor. The title,
 * loading and error views can be replaced; each setter detaches the old view before it adds the
 * new one.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.hybridview.HybridWebView;
import com.ximalaya.ting.android.adsdk.hybridview.NavigationListener;
import com.ximalaya.ting.android.adsdk.hybridview.callback.Callback;
import com.ximalaya.ting.android.adsdk.hybridview.callback.UrlInterceptor;
import com.ximalaya.ting.android.adsdk.hybridview.imp.DefaultErrorView;
import com.ximalaya.ting.android.adsdk.hybridview.imp.DefaultLoadingView;
import com.ximalaya.ting.android.adsdk.hybridview.imp.DefaultTitleView;
import com.ximalaya.ting.android.adsdk.hybridview.imp.ExternalLinkOpener;
import com.ximalaya.ting.android.adsdk.hybridview.lifecycle.PageLifecycle;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.HybridUtils;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Xm HybridView的基类
 */
public abstract class BaseHybridView extends FrameLayout implements HybridView {

    // lifecycle
    public HybridHost host;
    /**
     * Holds the listeners added while no host is attached, and attachHost empties it. Because the
     * list is copy-on-write, attachHost can remove entries while it iterates over it.
     */
    protected CopyOnWriteArrayList<PageLifecycle> pendingListeners = new CopyOnWriteArrayList<>();
    /**
     * attachHost registers this listener with the host. It forwards the host's page lifecycle to
     * the web view and to the page monitor.
     */
    private final PageLifecycle lifecycleListener = new PageLifecycle() {

        @Override
        public void onCreate() {

        }

        @Override
        public void onResume() {
            try {
                if (webView != null) {
                    // On API 11 and above onResume is called directly. Below that it is looked up
                    // by reflection. Any exception from either path is caught and printed.
                    if (Build.VERSION.SDK_INT >= 11) {
                        webView.onResume();
                    } else {
                        Method resumeMethod = webView.getClass().getMethod("onResume");
                        resumeMethod.invoke(webView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPause() {
            try {
                if (webView != null) {
                    // host is null before attachHost, so in that case the finishing check is
                    // skipped and the web view is paused as usual.
                    Activity activity = null;
                    if (host != null) {
                        activity = host.getHostActivity();
                    }
                    // While the activity is finishing, the pause step is skipped when
                    // HybridUtils.isWebViewPatchNeeded allows it for this context.
                    if (activity != null && activity.isFinishing() && HybridUtils.isWebViewPatchNeeded(getContext())) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= 11) {
                        webView.onPause();
                    } else {
                        Method pauseTimers = webView.getClass().getMethod("onPause");
                        pauseTimers.invoke(webView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStop() {
            // xmPageMonitor is a public field and may be replaced from outside, so it is checked
            // before use.
            if (xmPageMonitor != null) {
                xmPageMonitor.onPageStop();
            }
        }

        @Override
        public void onDestroy() {
            try {
                if (webView != null) {
                    // Errors from destroy are caught and printed instead of being thrown back to
                    // the caller of onDestroy.
                    webView.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReset(HybridHost host) {
            // Acts on the title view of the hybrid view that the given host returns, not
            // necessarily this one. It clears both its text and its view tag.
            if (host instanceof HybridHost) {
                if (host.getHybridView() != null) {
                    TitleBar2 ext = host.getHybridView().getTitleView();
                    if (ext != null) {
                        ext.setTitle("");
                        ext.getView().setTag(null);
                    }
                }
            }
        }
    };

    /**
     * url request dispatcher
     */
    public UrlInterceptor loadInterceptor;

    /**
     * permission request interceptor
     */
    public Callback permissionRequestInterceptor;

    /**
     * web state listener
     */
    private NavigationListener webLoadState;
    public BaseHybridView(@NonNull Context context) {
        this(context, null);
    }

    public BaseHybridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHybridView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before initViews looks up the containers by id. initViews
        // calls the subclass's createWebView while this constructor is still running, so field
        // initializers in the subclass have not run yet at that point.
        inflateLayout(context, attrs, defStyleAttr);
        initDefaultAttrs(context, attrs);
        initViews();
    }

    /**
     * setLoadInterceptor can later replace this default ExternalLinkOpener.
     */
    private void initDefaultAttrs(Context context, AttributeSet attrs) {

        // default load interceptor
        loadInterceptor = new ExternalLinkOpener();

    }

    private void inflateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // The inflater is wrapped by FactoryInstaller before inflating, and the layout id is
        // looked up by name at runtime through ResourceHelper.
        inflater = FactoryInstaller.wrapInflater(inflater);

        // This view is passed as the parent, so the layout's children are attached directly to it.
        inflater.inflate(ResourceHelper.getLayoutId(context, "xm_ad_view_hybrid"), this);
    }

    /**
     * Creates the web view shown in the content container.
     *
     * @return {@link HybridWebView}
     */
    protected abstract HybridWebView createWebView();

    // child view
    protected FrameLayout titleContainer;
    /**
     * Holds the web content and any loading or error views. Those are added after the web content,
     * so a FrameLayout draws them above it.
     */
    protected FrameLayout contentContainer;
    /**
     * A DefaultTitleView is created during construction if no title has been set by then;
     * setTitleView replaces it.
     */
    protected TitleBar2 titleView;
    protected LoadingView loadingView;
    protected ErrorView errorView;

    /**
     * Assigned only in initViews from createWebView. The null checks in the navigation methods
     * guard against createWebView returning null.
     */
    private HybridWebView webView;

    /**
     * Receives create, view-create, finish and stop events from this class.
     */
    public IPageMonitor xmPageMonitor;

    public IPageMonitor getXmPageMonitor() {
        return xmPageMonitor;
    }

    private void initViews() {
        // onPageCreate is reported before the containers are looked up, and onViewCreate after the
        // web content has been added.
        xmPageMonitor = ImportSDKHelper.newPageMonitor();
        xmPageMonitor.onPageCreate();
        // These ids are resolved by name, so the inflated layout must contain views named
        // view_hybrid_title and view_hybrid_content.
        titleContainer = (FrameLayout) findViewById(ResourceHelper.getId(getContext(), "view_hybrid_title"));
        contentContainer = (FrameLayout) findViewById(ResourceHelper.getId(getContext(), "view_hybrid_content"));

        webView = createWebView();
        View hybridView = webView.getContentView();
        if (hybridView != null) {
            // The web content fills the content container in both directions.
            contentContainer.addView(hybridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        xmPageMonitor.onViewCreate();
        ensureDefaultTitleView();
    }

    private void ensureDefaultTitleView() {
        // Creates the default title only when nothing has set titleView yet, for example a
        // subclass during createWebView.
        if (titleView == null) {
            titleView = new DefaultTitleView(getContext(), this);
            addToGroup(titleView.getView(), titleContainer);
        }
    }

    private static void addToGroup(View view, ViewGroup group) {
        // Skips null views, null groups and views that already have a parent, so addView is not
        // called on a view that is already attached.
        if (view == null || group == null || view.getParent() != null) return;
        group.addView(view);
    }

    private static void removeFromParent(View view) {
        if (view == null) return;
        // Only a parent that is a ViewGroup is handled; a null view or a view with no parent is
        // left as it is.
        ViewGroup parent = view.getParent() instanceof ViewGroup ? ((ViewGroup) view.getParent()) : null;
        if (parent == null) return;
        parent.removeView(view);
    }

    /**
     * set web load status listener
     */
    public void setWebLoadState(NavigationListener webLoadState) {
        this.webLoadState = webLoadState;
    }

    public NavigationListener getWebLoadState() {
        return webLoadState;
    }

    /* ================================================================================
     * abstract View Overrides
     * ================================================================================ */

    @Override
    public final void addLifecycleListener(PageLifecycle listener) {
        // Rejects null and listeners that are already queued. Before a host exists, listeners are
        // queued; after that they go straight to the host, which then handles any duplicates.
        if (listener == null || pendingListeners.contains(listener)) {
            return;
        }

        if (host != null) {
            host.addLifecycleListener(listener);
        } else {
            pendingListeners.add(listener);
        }
    }

    @Override
    public final void removeLifecycleListener(PageLifecycle listener) {
        if (listener == null) {
            return;
        }

        // Mirrors addLifecycleListener: after attachment the removal goes to the host, before it
        // the listener leaves the pending list.
        if (host != null) {
            host.removeLifecycleListener(listener);
        } else {
            pendingListeners.remove(listener);
        }
    }

    @Override
    public final void close() {
        // Closing is left to the host; before attachHost this does nothing.
        if (host != null) host.close();
    }

    @Override
    public final void reload() {
        // Without a web view, reload does nothing.
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public final void release() {

    }

    @Override
    public final boolean isActive() {
        // True only while a host is attached and that host reports its page as visible.
        return host != null && host.isPageVisible();
    }

    @Override
    public final boolean goBack() {
        // Returns true only when the web view has back history and has been sent back; false means
        // nothing was done.
        if (canGoBack()) {
            if (webView != null) {
                webView.goBack();
            }

            return true;
        }
        return false;
    }

    @Override
    public final boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public final boolean goForward() {
        // Same pattern as goBack, checking forward history first.
        if (webView != null && webView.canGoForward()) {
            webView.goForward();

            return true;
        }
        return false;
    }

    @Override
    public final void onPageFinished() {
        // Forwards the page-finished signal to the monitor when one is set.
        if (xmPageMonitor != null) {
            xmPageMonitor.onPageFinish();
        }
    }

    @Override
    public View getContentView() {
        // Returns the whole hybrid view, including both containers, not the web view's own content
        // view nested inside contentContainer.
        return this;
    }

    /* ================================================================================
     * child implementation
     * ================================================================================ */

    @CallSuper
    @Override
    public void loadUrl(String url, boolean force) {
    }

    @Override
    public TitleBar2 getTitleView() {
        return titleView;
    }

    // Abstract Methods for child...

    @Override
    public Context getAttachContext() {
        return getContext();
    }

    @Override
    public final void attachHost(@NonNull HybridHost host) {
        // The host is stored first so that the addLifecycleListener calls below forward to it
        // instead of queuing again.
        this.host = host;

        if (!pendingListeners.isEmpty()) {
            for (PageLifecycle listener : pendingListeners) {
                // leave the pending list first so the duplicate check lets it through to the host
                pendingListeners.remove(listener);
                addLifecycleListener(listener);
            }

            // Leaves the pending list empty, so addLifecycleListener from now on always goes to
            // the host.
            pendingListeners.clear();
        }

        // Registers the internal listener that drives the web view, after all queued listeners.
        addLifecycleListener(lifecycleListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCurrentUrl() {
        // Returns null when there is no web view.
        return webView != null ? webView.getUrl() : null;
    }

    @Override
    public String getOriginUrl() {
        // Like getCurrentUrl, but reports the web view's original URL.
        return webView != null ? webView.getOriginalUrl() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLoadInterceptor(UrlInterceptor loadInterceptor) {
        // Replaces the default ExternalLinkOpener; a null value is stored as given.
        this.loadInterceptor = loadInterceptor;
    }

    @Override
    public void setPermissionRequestInterceptor(Callback callback) {
        this.permissionRequestInterceptor = callback;
    }

    @Override
    public void setTitleView(TitleBar2 titleView) {
        // A null title is ignored. The old title's view and the new one's are both detached, so a
        // view that sits in another parent can be moved into titleContainer.
        if (titleView == null) {
            return;
        }

        removeFromParent(this.titleView != null ? this.titleView.getView() : null);
        removeFromParent(titleView.getView());

        this.titleView = titleView;

        addToGroup(titleView.getView(), titleContainer);
    }

    @Override
    public LoadingView getLoadingView() {
        // Created on first request and added to the content container, where it draws above the
        // web content.
        if (loadingView == null) {
            loadingView = new DefaultLoadingView(getContext());

            addToGroup(loadingView.getView(), contentContainer);
        }

        return loadingView;
    }

    @Override
    public void setLoadingView(LoadingView newLoadingView) {
        // A null loading view is ignored and the current one stays. Otherwise the old view is
        // detached and the new one is moved into the content container.
        if (newLoadingView == null) return;
        removeFromParent(loadingView != null ? loadingView.getView() : null);
        removeFromParent(newLoadingView != null ? newLoadingView.getView() : null);

        this.loadingView = newLoadingView;

        addToGroup(loadingView.getView(), contentContainer);
    }

    @Override
    public ErrorView getErrorView() {
        // Created on first request like the loading view, and added to the content container above
        // what is already there.
        if (errorView == null) {
            errorView = new DefaultErrorView(getContext(), this);
            addToGroup(errorView.getView(), contentContainer);
        }

        return errorView;
    }

    @Override
    public void setErrorView(ErrorView newErrorView) {
        // Same replace pattern as setLoadingView, applied to the error view.
        if (newErrorView == null) return;

        removeFromParent(errorView != null ? errorView.getView() : null);
        removeFromParent(newErrorView != null ? newErrorView.getView() : null);

        this.errorView = newErrorView;

        addToGroup(errorView.getView(), contentContainer);
    }

    @Override
    public HybridWebView getWebView() {
        // May be null if createWebView returned null.
        return this.webView;
    }

    /* ================================================================================
     * Web View Clients
     * ================================================================================ */

    public abstract void setWebViewClient(Object client);

    /**
     * Both client setters take Object, so a subclass has to cast the client to the type its own
     * web view expects.
     */
    public abstract void setWebChromeClient(Object client);

}
