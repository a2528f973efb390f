/*
 * Renders a text fragment as a full HTML page and loads it through the parent's setData. The
 * body's margins, padding, font size, line height and colors come from a RichWebViewAttr. The web
 * view client present at that moment is wrapped, so page-finished events still reach it and also
 * reach the registered listener. The listener methods adapt RichWebView's callback types to the
 * parent's.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.richwebview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view inside RichWebView: the local-template web view, fed with text that is wrapped in
 * a page styled from a RichWebViewAttr.
 */
public class RichWebViewSys extends LocalTemplateWebView {
    private RichWebView.IOnPageFinishedListener onPageFinishedListener;

    public RichWebViewSys(Context context) {
        super(context);
    }

    public void setData(String text, RichWebView.RichWebViewAttr attr) {
        // A null attr falls back to a new default instance, so the page is styled with the default
        // values.
        RichWebView.RichWebViewAttr a = attr != null ? attr : new RichWebView.RichWebViewAttr();
        // A positive forceFontSize overrides fontSize; 0 or less leaves fontSize in use.
        int fontSize = a.forceFontSize > 0 ? a.forceFontSize : a.fontSize;
        String body = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head>"
                + "<body style=\"margin:" + a.marginTop + "px " + a.marginRight + "px " + a.marginBottom + "px " + a.marginLeft + "px;"
                + "padding:" + a.paddingTop + "px " + a.paddingRight + "px " + a.paddingBottom + "px " + a.paddingLeft + "px;"
                + "font-size:" + fontSize + "px;line-height:" + a.lineHeight + "px;color:" + a.color + ";"
                + (TextUtils.isEmpty(a.backgroundColor) ? "" : "background-color:" + a.backgroundColor + ";")
                + "\">" + (text == null ? "" : text) + "</body></html>";
        setData(body);
        // The current client is captured before the replacement is set, so the wrapper passes
        // page-finished and URL-loading calls on to it.
        WebViewClient client = getWebViewClient();
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                client.onPageFinished(view, url);
                if (onPageFinishedListener != null) {
                    onPageFinishedListener.onFinished();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return client.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void addSelectAction(boolean needShare, RichWebView.IShareSelectListener listener) {
        // The method reference adapts the listener to the parent's type; null is passed through as
        // null.
        addSelectAction(needShare, listener == null ? null : (LocalTemplateWebViewWrapper.IShareSelectListener) listener::onShareSelect);
    }

    public void setOnPageFinishedListener(RichWebView.IOnPageFinishedListener listener) {
        onPageFinishedListener = listener;
    }

    public void setOnContentChangeListener(RichWebView.IContentChangeListener listener) {
        setOnContentChangeListener(listener == null ? null : (LocalTemplateWebView.IContentChangeListener) listener::onContentChange);
    }

    /** Drops the page, so the next setData starts from a blank view. */
    public void resetParams() {
        loadUrl("about:blank");
    }
}
