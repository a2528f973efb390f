/*
 * Injects a JavaScript asset, whose path comes from the configured handler, into a page through
 * the PageState interface, which wrapWebView builds over either a system or an smtt WebView.
 * evaluateJs picks evaluation or URL loading by API level. injectScript either reuses a static
 * script cache or rereads the asset on each call, chosen by legacyInjectEnabled. The class also
 * holds host-state checks, a file-URL comparison and a version read from the script.
 */
package com.ximalaya.ting.android.adsdk.hybridview.webutil;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.hybridview.HybridConfig2;
import com.ximalaya.ting.android.adsdk.hybridview.HybridLog;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.PageState;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebViewUtil {


    /**
     * Matches text such as version: "1.2.3" or version:'1.2.3', with at most one space after the
     * colon and exactly three numeric parts.
     */
    private static Pattern VERSION_PATTERN = Pattern.compile("version:\\s?('|\")[0-9]+\\.[0-9]+\\.[0-9]+('|\")");
    /**
     * Filled by getVersion on its first call and never cleared, including when it falls back to
     * "1.0.0".
     */
    private static String version;
    /**
     * Holds the asset's text after the first non-empty read; shared by every page injected through
     * the legacy path.
     */
    private static String scriptCache;
    /**
     * Public and mutable; true routes injectScript to the cached path, while false rereads the
     * asset on every call.
     */
    public static boolean legacyInjectEnabled = true;
    private static final String TAG = "WebUtils";

    /**
     * 页面宿主是否处于活动状态
     */
    public static boolean isHostActive(final HybridPageHost host) {
        return host != null && host.isActive();
    }

    /**
     * With a wrapWebView adapter, evaluateJavascript evaluates the script and setUrl loads it as a URL. From
     * KitKat, an IllegalStateException from evaluation falls back to loading. Below KitKat only
     * loading is used, so js needs its "javascript:" prefix. A null pageState does nothing.
     */
    public static void evaluateJs(final PageState pageState, String js) {
        if (pageState != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    pageState.evaluateJavascript(js);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    pageState.setUrl(js);
                }
            } else {
                pageState.setUrl(js);
            }
        }
    }

    /**
     * Reads the asset only while scriptCache is empty, so a failed or empty read is retried on the
     * next call, and a successful one is reused for every later page.
     */
    private static void injectCachedScript(final PageState pageState) {
        InputStream inputStream = null;
        long time = System.currentTimeMillis();
        if (TextUtils.isEmpty(scriptCache)) {
            // With no handler or an empty path, nothing is evaluated.
            String scriptFile = HybridConfig2.ConfigHolder.getInstance().handler != null ? HybridConfig2.ConfigHolder.getInstance().handler.getScriptPath() : null;
            if (TextUtils.isEmpty(scriptFile)) {
                return;
            }
            final Context context = HybridConfig2.ConfigHolder.getInstance().context;
            if (context == null) {
                return;
            }
            try {
                inputStream = context.getAssets().open(scriptFile);
                scriptCache = StreamUtils.readString(inputStream);
                HybridLog.log(TAG, " read time : " + (System.currentTimeMillis() - time));
            } catch (IOException e) {
                HybridLog.log(TAG, "inject script:'" + scriptFile + "' failed", e);
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        }
        try {
            // time is reset so the logged inject time excludes the read.
            time = System.currentTimeMillis();
            evaluateJs(pageState, "javascript:" + scriptCache);
            HybridLog.log(TAG, "inject time: " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void injectScript(final PageState pageState) {

        if (legacyInjectEnabled) {
            injectCachedScript(pageState);
            return;
        }
        String scriptFile = HybridConfig2.ConfigHolder.getInstance().handler != null ? HybridConfig2.ConfigHolder.getInstance().handler.getScriptPath() : null;
        if (TextUtils.isEmpty(scriptFile)) {
            return;
        }
        InputStream inputStream = null;
        // time is set before the read, so the second log here covers both reading and evaluation.
        final long time = System.currentTimeMillis();
        try {
            final Context context = HybridConfig2.ConfigHolder.getInstance().context;
            if (context == null) {
                return;
            }
            inputStream = context.getAssets().open(scriptFile);
            String source = StreamUtils.readString(inputStream);
            HybridLog.log(TAG, " read time : " + (System.currentTimeMillis() - time));
            evaluateJs(pageState, "javascript:" + source);
            HybridLog.log(TAG, "inject time: " + (System.currentTimeMillis() - time));
        } catch (IOException e) {
            HybridLog.log(TAG, "inject script:'" + scriptFile + "' failed", e);
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * 获取版本
     */
    private static String getVersion() {
        // Sets the default before reading, so a missing path, a read failure or no match leaves
        // "1.0.0" cached and the asset is not read again.
        if (TextUtils.isEmpty(version)) {
            version = "1.0.0";

            final String scriptFile = HybridConfig2.ConfigHolder.getInstance().handler.getScriptPath();
            if (TextUtils.isEmpty(scriptFile)) {
                return version;
            }

            InputStream inputStream = null;
            try {
                inputStream = HybridConfig2.ConfigHolder.getInstance().context.getAssets().open(scriptFile);
                String scriptContent = StreamUtils.readString(inputStream);
                Matcher matcher = VERSION_PATTERN.matcher(scriptContent);
                if (matcher.find()) {
                    final String val = matcher.group();
                    if (!TextUtils.isEmpty(val)) {
                        // Strips every character except digits and dots from the match; version:
                        // "2.10.3" becomes 2.10.3.
                        version = val.replaceAll("[^0-9.]", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
        }
        return version;
    }

    public static boolean isPageStateReady(final HybridPageHost host) {
        // Like isHostActive, but it also needs a non-null page state.
        return host != null && host.getPageState() != null && host.isActive();
    }

    public static boolean isCrossFileUrl(final String originUrl,final String currentUrl) {
        return originUrl != null && originUrl.startsWith("file")
                && currentUrl !=null && currentUrl.startsWith("file")
                && !originUrl.equals(currentUrl) &&
                originUrl.length()>8 && currentUrl.length()>8;
    }

    /**
     * 包装系统或x5的webview，当接口使用
     */
    public static PageState wrapWebView(final Object obj) {
        // A system WebView is wrapped directly. Any other object is cast to the tencent WebView,
        // and a failed cast or missing class returns null.
        if (obj == null) {
            return null;
        }
        if (obj instanceof android.webkit.WebView) {
            // Adapter over a system WebView; setUrl loads the string, which evaluateJs relies on
            // for "javascript:" URLs.
            return new PageState() {
                @Override
                public String getUrl() {
                    return ((android.webkit.WebView) obj).getUrl();
                }

                @Override
                public void setUrl(String url) {
                    ((android.webkit.WebView) obj).loadUrl(url);
                }

                @Override
                public void evaluateJavascript(String script) {
                    // Below KitKat the system adapter's evaluateJavascript does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ((android.webkit.WebView) obj).evaluateJavascript(script, null);
                    }
                }
            };
        } else {
            final com.tencent.smtt.sdk.WebView webview;
            try {
                // A non-null object of another type throws ClassCastException here, and a missing
                // SDK class throws an Error; the Throwable catch turns both into null.
                webview = (com.tencent.smtt.sdk.WebView) obj;
                if (webview == null) {
                    return null;
                }
                return new PageState() {
                    @Override
                    public String getUrl() {
                        return webview.getUrl();
                    }
                    @Override
                    public void setUrl(String url) {
                        webview.loadUrl(url);
                    }

                    @Override
                    public void evaluateJavascript(String script) {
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
                };
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

    }
}
