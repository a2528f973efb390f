package com.ximalaya.ting.android.adsdk.hybridview;

import android.view.View;
import android.webkit.DownloadListener;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;

/**
 * Abstraction over a WebView engine, so bridge code can drive a page without depending on one
 * concrete WebView class.
 */
public interface HybridWebView {

    /**
     * Add a new listener to webview
     *
     * @param listener the listener to be added
     */
    void addEventListener(Object listener);

    /**
     * Remove a listener from webview
     *
     * @param listener the listener to be removed
     */
    void removeEventListener(Object listener);

    /**
     * Load an web url in UIManager thread, do not call me in other thread
     *
     * @param url the url to be load
     */
    void loadUrl(String url);

    /**
     * run any JS in the current WebView
     *
     * @param javaScript
     */
    void loadJs(@NonNull String javaScript);

    /**
     * Return whether this WebView can go back.
     *
     * @return true if this WebView can go back, false otherwise
     */
    boolean canGoBackSteps(int steps);

    /**
     * Called when the WebView has ended navigation
     */
    void onPause();

    /**
     * add an object to jsbridge
     *
     * @param obj  the object to be added
     * @param name the name of object to be added
     */
    void addJavascriptInterface(Object obj, String name);

    /**
     * remove any object from jsbridge
     *
     * @param name the name of object to be removed
     */
    void removeJavascriptInterface(String name);

    /**
     * javascript brigde
     */
    void loadJSBridge();

    /**
     * Go back in the history of this WebView.
     *
     * @param index the index of the backwards history model to which the WebView should navigate
     */
    void goBackSteps(int index);

    /**
     * Clears the resource cache.
     */
    void clearCache();

    /**
     * whether this WebView has been destroyed
     */
    boolean isDestroyed();

    /**
     * destroy the WebView and release all it's resources
     */
    void destroy();

    /**
     * whether this WebView now attached to window
     *
     * @return
     */
    boolean isAttached();

    /**
     * Stop the current load and of the WebView, then reload it
     */
    void reload();

    /**
     * Return the same URL that was originally provided for loading.
     *
     * @return A url string. This may be {@code null}.
     */
    String getOriginalUrl();

    /**
     * Return the current page's title.
     *
     * @return The page's title.
     */
    String getTitle();

    /**
     * Return the progress of the current page load.
     *
     * @return The progress of the current page load, an integer 0-100.
     */
    int getProgress();

    /**
     * Return the current page's URL.
     *
     * @return The page's URL.
     */
    String getUrl();

    /**
     * Return the content view of WebView
     *
     * @return View of this WebView
     */
    View getContentView();

    /**
     * Clear page navigation history
     */
    void clearHistory();

    /**
     * Receives download requests that the page starts instead of rendering them as content.
     */
    void setDownloadListener(DownloadListener listener);

    /**
     * Stops the current load and of the WebView.
     */
    void stopLoading();

    /**
     * Gets CopyBackForwardList
     *
     * @return returns the {@code CopyBackForwardList} object
     */
    IPageMonitor.ICopyBackForwardList getCopyBackForwardList();
}
