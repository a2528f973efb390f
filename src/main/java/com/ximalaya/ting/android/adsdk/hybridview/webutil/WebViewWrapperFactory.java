/*
 * Wraps either a system WebView or an smtt SDK WebView in the HybridWebView interface, so callers
 * drive both the same way. createAdapter checks for the system type first and otherwise casts to
 * the smtt type. Each branch returns an anonymous adapter that forwards navigation, lifecycle,
 * JavaScript and client calls to the wrapped view, and lazily builds a back-forward list view over
 * it. A failed cast or a missing SDK class yields null.
 */
package com.ximalaya.ting.android.adsdk.hybridview.webutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;
import com.ximalaya.ting.android.adsdk.hybridview.HybridWebView;

public final class WebViewWrapperFactory {

    /**
     * Masks uiMode with UI_MODE_NIGHT_MASK, so only an explicit night-yes setting returns true;
     * night-no and undefined both return false.
     */
    private static boolean isNightMode(final Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }


    /**
     * Any object that is not a system WebView is cast to the smtt type; a ClassCastException or
     * missing-class Error is caught below, and the method then returns null.
     */
    public static HybridWebView createAdapter(final Object object) {
        if(object instanceof android.webkit.WebView){
            final android.webkit.WebView webView = (android.webkit.WebView) object;
            // Each method forwards to the same webView instance, so the adapter owns no state
            // except the cached back-forward list.
            return new HybridWebView() {

                // Created on the first getCopyBackForwardList call and then reused; it holds no
                // snapshot, since each of its methods copies the history again.
                private IPageMonitor.ICopyBackForwardList backForwardList;


                @Override
                public boolean canGoForward() {
                    return webView.canGoForward();
                }

                @Override
                public void goForward() {
                    webView.goForward();
                }

                @Override
                public String getUrl() {
                    // object is the same instance as webView, so this reads the same URL.
                    return ((android.webkit.WebView)object).getUrl();
                }

                @Override
                public String getTitle() {
                    return webView.getTitle();
                }

                @Override
                public boolean canGoBack() {
                    return webView.canGoBack();
                }

                @Override
                public void goBack() {
                    webView.goBack();
                }

                @Override
                public int getProgress() {
                    // Forwards the page load progress, which the platform reports from 0 to 100.
                    return webView.getProgress();
                }

                @Override
                public String getOriginalUrl() {
                    // Can differ from getUrl after a redirect, since it reports the URL originally
                    // requested.
                    return webView.getOriginalUrl();
                }

                @Override
                public void loadUrl(String url) {
                    webView.loadUrl(url);
                }

                @Override
                public void destroy() {
                    // After destroy the wrapped view must not be used; the adapter still points at
                    // it, so no later calls should be made through it.
                    webView.destroy();
                }

                @Override
                public void reload() {
                    webView.reload();
                }

                @Override
                public void onResume() {
                    // Undoes onPause; together the pair forwards the host's lifecycle to the
                    // wrapped view.
                    webView.onResume();
                }

                @Override
                public View getContentView() {
                    // Returns the wrapped WebView itself, so adding this view to a layout shows
                    // the page.
                    return webView;
                }

                @Override
                public void onPause() {
                    webView.onPause();
                }

                @Override
                public void stopLoading() {
                    webView.stopLoading();
                }

                @Override
                public void goBackOrForward(int steps) {
                    // Negative steps move back and positive steps move forward through history;
                    // canGoBackOrForward tells whether that many steps exist.
                    webView.goBackOrForward(steps);
                }

                @Override
                public boolean canGoBackOrForward(int steps) {
                    return webView.canGoBackOrForward(steps);
                }

                @Override
                public void evaluateJavascript(String script) {
                    // Below API 19 the script is silently not run, and with a null callback any
                    // result is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(script, null);
                    }
                }

                // On API 17 and later, only methods of wrapperObj annotated with
                // JavascriptInterface are reachable from page script.
                @SuppressLint("JavascriptInterface")
                @Override
                public void addJavascriptInterface(Object wrapperObj, String interfaceName) {
                    webView.addJavascriptInterface(wrapperObj, interfaceName);
                }

                @Override
                public void removeJavascriptInterface(@NonNull String name) {
                    // The removed object stays visible to page script until the next load or
                    // reload, per the platform contract.
                    webView.removeJavascriptInterface(name);
                }

                @Override
                public IPageMonitor.ICopyBackForwardList getCopyBackForwardList() {
                    if (backForwardList == null) {
                        backForwardList = new IPageMonitor.ICopyBackForwardList() {
                            @Override
                            public int getCurrentIndex() {
                                // Each call copies the current history; with no current item, the
                                // index is reported as 0.
                                android.webkit.WebBackForwardList copyBackForwardList = webView.copyBackForwardList();
                                if (copyBackForwardList != null && copyBackForwardList.getCurrentItem() != null) {
                                    return copyBackForwardList.getCurrentIndex();
                                }
                                return 0;
                            }

                            @Override
                            @Nullable
                            public String getCurrentItemUrl() {
                                android.webkit.WebBackForwardList copyBackForwardList = webView.copyBackForwardList();
                                if (copyBackForwardList != null && copyBackForwardList.getCurrentItem() != null ) {
                                    // Returns null when the copy or its current item is missing.
                                    return copyBackForwardList.getCurrentItem().getUrl();
                                }
                                return null;
                            }

                            @Override
                            public int getSize() {
                                android.webkit.WebBackForwardList copyBackForwardList = webView.copyBackForwardList();
                                if (copyBackForwardList != null) {
                                    // Returns 0 when the copy is null, otherwise the number of
                                    // history entries.
                                    return copyBackForwardList.getSize();
                                }
                                return 0;
                            }

                        };
                    }
                    return backForwardList;
                }

                @Override
                public void setWebChromeClient(Object wrapperObj) {
                    // Only a platform WebChromeClient is applied; any other type, including null,
                    // is ignored, so passing null never clears an installed client.
                    if (wrapperObj instanceof WebChromeClient) {
                        webView.setWebChromeClient((WebChromeClient) wrapperObj);
                    }
                }

                @Override
                public void setWebViewClient(Object wrapperObj) {
                    // Same rule for WebViewClient: a non-matching type or null leaves the current
                    // client in place.
                    if (wrapperObj instanceof WebViewClient) {
                        webView.setWebViewClient((WebViewClient) wrapperObj);
                    }
                }

                @Override
                public void setDownloadListener(final DownloadListener downloadListener) {
                    // Passed straight through, so null here does clear the listener, unlike with
                    // the client setters.
                    webView.setDownloadListener(downloadListener);
                }
            };

        }else{
            final com.tencent.smtt.sdk.WebView webview;
            try {
                // The cast happens here rather than through instanceof, so the smtt classes are
                // only touched when the system check fails.
                webview = (com.tencent.smtt.sdk.WebView) object;

                // Each method below forwards to the smtt view with the same semantics as the
                // system branch, except evaluateJavascript, the client setters and
                // setDownloadListener.
                return new HybridWebView() {

                    // Same lazy, per-adapter cache as in the system branch.
                    private IPageMonitor.ICopyBackForwardList backForwardList;

                    @Override
                    public boolean canGoForward() {
                        return webview.canGoForward();
                    }

                    @Override
                    public void goForward() {
                        webview.goForward();
                    }

                    @Override
                    public String getUrl() {
                        return  webview.getUrl();
                    }

                    @Override
                    public String getTitle() {
                        return webview.getTitle();
                    }

                    @Override
                    public boolean canGoBack() {
                        return webview.canGoBack();
                    }

                    @Override
                    public void goBack() {
                        webview.goBack();
                    }

                    @Override
                    public int getProgress() {
                        return webview.getProgress();
                    }

                    @Override
                    public String getOriginalUrl() {
                        return webview.getOriginalUrl();
                    }

                    @Override
                    public void loadUrl(String url) {
                        webview.loadUrl(url);
                    }

                    @Override
                    public void destroy() {
                        webview.destroy();
                    }

                    @Override
                    public void reload() {
                        webview.reload();
                    }

                    @Override
                    public void onResume() {
                        webview.onResume();
                    }

                    @Override
                    public View getContentView() {
                        // Returns the smtt view itself, which is also a View, for placement in a
                        // layout.
                        return webview;
                    }

                    @Override
                    public void onPause() {
                        webview.onPause();
                    }

                    @Override
                    public void stopLoading() {
                        webview.stopLoading();
                    }

                    @Override
                    public void goBackOrForward(int steps) {
                        webview.goBackOrForward(steps);
                    }

                    @Override
                    public boolean canGoBackOrForward(int steps) {
                        return webview.canGoBackOrForward(steps);
                    }

                    @Override
                    public void evaluateJavascript(String script) {
                        // Unlike the system adapter, there is no API-level check here; the script
                        // is handed to the smtt view on every version.
                        final android.webkit.ValueCallback<String> callback = null;
                        webview.evaluateJavascript(script, new com.tencent.smtt.sdk.ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (callback != null) {
                                    callback.onReceiveValue(value);
                                }
                            }
                        });
                    }

                    @Override
                    public void addJavascriptInterface(Object wrapperObj, String interfaceName) {
                        webview.addJavascriptInterface(wrapperObj, interfaceName);
                    }

                    @Override
                    public void removeJavascriptInterface(@NonNull String name) {
                        webview.removeJavascriptInterface(name);
                    }

                    @Override
                    public IPageMonitor.ICopyBackForwardList getCopyBackForwardList() {
                        if (backForwardList == null) {
                            backForwardList = new IPageMonitor.ICopyBackForwardList() {
                                @Override
                                public int getCurrentIndex() {
                                    // Reads from a fresh smtt history copy with the same
                                    // fallbacks: index 0, a null URL and size 0 when data is
                                    // missing.
                                    com.tencent.smtt.sdk.WebBackForwardList copyBackForwardList = webview.copyBackForwardList();
                                    if (copyBackForwardList != null && copyBackForwardList.getCurrentItem() != null) {
                                        return copyBackForwardList.getCurrentIndex();
                                    }
                                    return 0;
                                }

                                @Override
                                @Nullable
                                public String getCurrentItemUrl() {
                                    com.tencent.smtt.sdk.WebBackForwardList copyBackForwardList = webview.copyBackForwardList();
                                    if (copyBackForwardList != null && copyBackForwardList.getCurrentItem() != null ) {
                                        return copyBackForwardList.getCurrentItem().getUrl();
                                    }
                                    return null;
                                }

                                @Override
                                public int getSize() {
                                    com.tencent.smtt.sdk.WebBackForwardList copyBackForwardList = webview.copyBackForwardList();
                                    if (copyBackForwardList != null) {
                                        return copyBackForwardList.getSize();
                                    }
                                    return 0;
                                }

                            };
                        }
                        // The same instance is returned on each call for this adapter.
                        return backForwardList;
                    }

                    @Override
                    public void setWebChromeClient(Object wrapperObj) {
                        // Only an smtt WebChromeClient is applied; a platform client or null is
                        // ignored, and any exception while setting it is printed and swallowed.
                        try {
                            if (wrapperObj instanceof com.tencent.smtt.sdk.WebChromeClient) {
                                webview.setWebChromeClient((com.tencent.smtt.sdk.WebChromeClient) wrapperObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void setWebViewClient(Object wrapperObj) {
                        try {
                            // Same rule for WebViewClient: only the smtt type is applied, and
                            // exceptions are printed and swallowed.
                            if (wrapperObj instanceof com.tencent.smtt.sdk.WebViewClient) {
                                webview.setWebViewClient((com.tencent.smtt.sdk.WebViewClient) wrapperObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void setDownloadListener(final DownloadListener downloadListener) {
                        // The platform listener is wrapped in an smtt listener that forwards all
                        // five arguments; downloadListener must be non-null, since the wrapper
                        // calls it directly when a download starts.
                        webview.setDownloadListener(new com.tencent.smtt.sdk.DownloadListener() {
                            @Override
                            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                                downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                            }
                        });
                    }

                };
            } catch (Throwable e) {
                // Reached when the cast fails or the smtt classes cannot be loaded; control then
                // falls through to return null.
                e.printStackTrace();
            }
        }


        // Only reached from the catch above, since both branches otherwise return an adapter.
        return null;
    }
}
