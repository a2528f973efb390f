/*
 * Handles JavaScript prompt calls in an X5 WebView as bridge commands, mirroring the system
 * client. Parsing, the page-ready and cross-file checks, and JsBridge2.execute run the same way.
 * Errors map to codes 6, 2, 5 and -1 and go to handleTencentPromptResult. That method confirms the
 * X5 prompt result and, for an async call with a key, also posts the error to the page callback.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.android.adsdk.hybridview.exception.JsCallArgsException;
import com.ximalaya.ting.android.adsdk.hybridview.exception.NoSuitableServiceException;
import com.ximalaya.ting.android.adsdk.hybridview.exception.OldScriptForbiddenException;
import com.ximalaya.ting.android.adsdk.hybridview.exception.ServiceNotFoundException;
import com.ximalaya.ting.android.adsdk.hybridview.model.JsCommandArgs;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.WebViewUtil;

/**
 * a WebChromeClient to handle jsBridge callings
 */
public final class TencentJsPromptChromeClient extends WebChromeClient {

    private static final String TAG = "JsSdkWebChromeClient";

    private HybridPageHost bridge;

    /**
     * Construct a TencentJsPromptChromeClient for specified page host
     *
     * @param bridge
     */
    public TencentJsPromptChromeClient(HybridPageHost bridge) {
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

            // A parse failure returns false so the X5 WebView handles the prompt itself.
            return false;
        }
        String pageUrl = (view != null ? view.getUrl() : null);
        HybridLog.debug(TAG, "onJsPrompt url:" + url + ",WebView url:" + pageUrl);
        if (!WebViewUtil.isPageStateReady(bridge)) {
            // The prompt is confirmed before returning true so the calling script receives an
            // answer.
            result.confirm(NativeResponse2.getFailJson());
            return true;
        }

        if (WebViewUtil.isCrossFileUrl(url, pageUrl)) {
            result.confirm(NativeResponse2.getFailJson());
            return true;
        }
        HybridLog.debug(TAG, "callNative args:" + jsCmdArgs.toString());

        try {
            // Sync commands get NativeResponse2.failResponse back after the ability lookup; async
            // ones get successResponse, with their result arriving later via the callback.
            NativeResponse2 nativeResponse = JsBridge2.getInstance().execute(bridge, url, jsCmdArgs);
            String response = nativeResponse.toString();
            result.confirm(response);
            HybridLog.debug(TAG, "callNative result:" + response);

        } catch (ServiceNotFoundException ex) {
            HybridLog.error(TAG, "callNative error:" + ex.toString());
            // Code 6 marks an unknown or empty service name.
            NativeResponse2 errorResp = NativeResponse2.ofCodeAndMessage(6L, ex.getMessage());
            // handleTencentPromptResult first loads the X5 WebView class and returns false without
            // confirming if it is missing; this client already extends the X5 classes.
            JsBridge2.getInstance().handleTencentPromptResult(bridge, jsCmdArgs, result, errorResp);
        } catch (NoSuitableServiceException e) {
            HybridLog.error(TAG, "callNative error:" + e.toString());
            NativeResponse2 errorResp = NativeResponse2.ofCodeAndMessage(2L, e.getMessage());
            JsBridge2.getInstance().handleTencentPromptResult(bridge, jsCmdArgs, result, errorResp);
        } catch (OldScriptForbiddenException e) {
            HybridLog.error(TAG, "callNative error:" + e.toString());
            NativeResponse2 errorResp = NativeResponse2.ofCodeAndMessage(5L, e.getMessage());
            JsBridge2.getInstance().handleTencentPromptResult(bridge, jsCmdArgs, result, errorResp);
        } catch (Throwable tr) {
            HybridLog.error(TAG, "callNative error:" + tr.toString());
            NativeResponse2 errorResp = NativeResponse2.ofCodeAndMessage(-1L, tr.getMessage());
            JsBridge2.getInstance().handleTencentPromptResult(bridge, jsCmdArgs, result, errorResp);

        }

        // Always true after a successful parse, so no default prompt dialog appears for bridge
        // calls.
        return true;
    }


}
