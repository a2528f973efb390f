/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which is not served by a registry: a plain
 * layer over android.webkit.WebView with the members the ad SDK calls. */
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {
    public static abstract class FileChooserParams {
        public abstract String[] getAcceptTypes();
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) { return false; }

    /**
     * The WebView stub's adapter never calls this method, because android.webkit.WebChromeClient
     * has no public openFileChooser callback to forward; file choosing reaches this client only
     * through onShowFileChooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
        uploadFile.onReceiveValue(null);
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) { }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) { }

    public void onHideCustomView() { }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) { return false; }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }

    public void onReceivedTitle(WebView view, String title) { }

    public void onProgressChanged(WebView view, int newProgress) { }
}
