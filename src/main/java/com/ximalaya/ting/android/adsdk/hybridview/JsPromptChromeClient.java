/*
 * Receives JavaScript prompt calls in the system WebView and treats each one as a bridge command.
 * The message and default value are parsed into JsCommandArgs, and the page state and URL origin
 * are checked. The command then runs through JsBridge2.execute, whose response answers the prompt.
 * Errors become NativeResponse2 codes passed to handlePromptResult, which answers the prompt and,
 * for an async call with a callback key, also posts the error to the page's callback.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ximalaya.ting.android.adsdk.hybridview.exception.JsCallArgsException;
import com.ximalaya.ting.android.adsdk.hybridview.exception.NoSuitableServiceException;
import com.ximalaya.ting.android.adsdk.hybridview.exception.OldScriptForbiddenException;
import com.ximalaya.ting.android.adsdk.hybridview.exception.ServiceNotFoundException;
import com.ximalaya.ting.android.adsdk.hybridview.model.JsCommandArgs;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.WebViewUtil;

/**
 * a WebChromeClient to handle jsBridge callings
 */
public final class JsPromptChromeClient extends WebChromeClient {

    private static final String TAG = "JsSdkWebChromeClient";

    private HybridPageHost bridge;

    /**
     * Construct a JsPromptChromeClient for specified page host
     *
     * @param bridge
     */
    public JsPromptChromeClient(HybridPageHost bridge) {
        this.bridge = bridge;
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message,
                                    String defaultValue, JsPromptResult result) {
        JsCommandArgs jsCmdArgs;
        try {
            jsCmdArgs = JsCommandArgs.parse(message, defaultValue);
        } catch (JsCallArgsException e) {
            e.printStackTrace();
            // Returning false leaves a prompt that is not a bridge command to the WebView's
            // default handling.
            return false;
        }

        String pageUrl = (view != null ? view.getUrl() : null);
        HybridLog.debug(TAG, "onJsPrompt url:" + url + ",WebView url:" + pageUrl);
        if (!WebViewUtil.isPageStateReady(bridge)) {
            // Once true is returned the prompt must be confirmed, so rejected calls still get the
            // fail JSON.
            result.confirm(NativeResponse2.getFailJson());
            return true;
        }

        // Compares the prompt's URL with the view's current URL and rejects the call when
        // isCrossFileUrl returns true for the pair.
        if (WebViewUtil.isCrossFileUrl(url, pageUrl)) {
            result.confirm(NativeResponse2.getFailJson());
            return true;
        }
        HybridLog.debug(TAG, "callNative args:" + jsCmdArgs.toString());

        try {
            // For async commands, execute answers success as soon as the provider is started; the
            // real result reaches JavaScript later through the callback key.
            NativeResponse2 nativeResponse = JsBridge2.getInstance().execute(bridge, url, jsCmdArgs);
            String response = nativeResponse.toString();
            result.confirm(response);
            HybridLog.debug(TAG, "callNative result:" + response);

        } catch (ServiceNotFoundException ex) {
            HybridLog.error(TAG, "callNative error:" + ex.toString());
            NativeResponse2 errorResp = NativeResponse2.ofCodeAndMessage(6L, ex.getMessage());
            JsBridge2.getInstance().handlePromptResult(bridge, jsCmdArgs, result, errorResp);
        } catch (NoSuitableServiceException e) {
            HybridLog.error(TAG, "callNative error:" + e.toString());
            NativeResponse2 errorResp = NativeResponse2.ofCodeAndMessage(2L, e.getMessage());
            JsBridge2.getInstance().handlePromptResult(bridge, jsCmdArgs, result, errorResp);
        } catch (OldScriptForbiddenException e) {
            HybridLog.error(TAG, "callNative error:" + e.toString());
            NativeResponse2 errorResp = NativeResponse2.ofCodeAndMessage(5L, e.getMessage());
            JsBridge2.getInstance().handlePromptResult(bridge, jsCmdArgs, result, errorResp);
        } catch (Throwable tr) {
            HybridLog.error(TAG, "callNative error:" + tr.toString());
            // Any other failure maps to code -1; the message may be null.
            NativeResponse2 errorResp = NativeResponse2.ofCodeAndMessage(-1L, tr.getMessage());
            JsBridge2.getInstance().handlePromptResult(bridge, jsCmdArgs, result, errorResp);
        }
        return true;

    }

}
