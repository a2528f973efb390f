package com.ximalaya.ting.android.adsdk.hybridview;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JsPromptResult;

import com.ximalaya.ting.android.adsdk.hybridview.exception.JsCallArgsException;
import com.ximalaya.ting.android.adsdk.hybridview.exception.OldScriptForbiddenException;
import com.ximalaya.ting.android.adsdk.hybridview.exception.ServiceNotFoundException;
import com.ximalaya.ting.android.adsdk.hybridview.model.JsCommandArgs;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.MainThreadExecutor;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.WebViewUtil;
import com.ximalaya.ting.android.adsdk.hybridview.provider.AbilityProvider;
import com.ximalaya.ting.android.adsdk.hybridview.provider.AbilityRegistry;
import com.ximalaya.ting.android.adsdk.hybridview.provider.DefaultProviderRegistrar;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * unique Java/JS connector
 */
public final class JsBridge2 {
    private static final String TAG = "JsSdkBridge";
    /**
     * Global switch for the old call protocol. When false, execute rejects every call whose args
     * are not JS SDK args with OldScriptForbiddenException.
     */
    public static boolean jsEnabled = true;

    /**
     * Interface for holder to be a single instance
     */
    static final class InstanceHolder {
        /**
         * Built when InstanceHolder is first accessed, which gives a lazy singleton without
         * explicit locking.
         */
        private static JsBridge2 instance = new JsBridge2();

        private InstanceHolder() {
        }
    }

    /**
     * Obtain the unique JSBridge by this method
     *
     * @return the unique instance
     */
    public static JsBridge2 getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Bound to the main looper so posted callbacks always run on the UI thread, where WebView
     * calls must happen.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Do not call constructor publicly, please use {@link #getInstance()} instead.
     */
    private JsBridge2() {
    }

    /**
     * Use this method to handle js calling
     *
     * @param pageHost The PageHost who make this call
     * @param message  js method name
     * @param params   the params of js method
     * @param url      the url where this call originated
     * @return the serializable method call result, in json format
     */
    private NativeResponse2 parseAndExecute(final HybridPageHost pageHost, String message, String params, String url) throws Throwable {
        JsCommandArgs jsCommandArgs = JsCommandArgs.parse(message, params);
        return execute(pageHost, url, jsCommandArgs);
    }


    /**
     * Execute the parsed js command.
     * Used by {@link JsPromptChromeClient} to route calls from H5
     *
     * @param pageHost  the pageHost hosting this call
     * @param url       url of page who make this call
     * @param jsCmdArgs the parsed JsCommandArgs from js prompt
     * @return the immediate response of this call
     */
    public final NativeResponse2 execute(final HybridPageHost pageHost, String url, JsCommandArgs jsCmdArgs) throws Throwable {
        // Rejects a missing command before anything else reads its fields.
        if (jsCmdArgs == null) {
            throw new JsCallArgsException(new Exception("no js cmd args"));
        }

        if (HybridLog.enabled) {
            HybridLog.debug(TAG, "jsCmdArgs:" + jsCmdArgs.toString());
        }
        //如果为旧协议，且已关闭旧协议，抛出协议禁用异常
        if (!jsCmdArgs.isJsSdkArgs && !jsEnabled) {
            // Prompt clients map this exception to error code 5.
            throw new OldScriptForbiddenException();
        }
        // The provider registrar is created lazily on the first call. Registration happens in its
        // constructor, which takes the Application.
        HybridConfig2 config = HybridConfig2.ConfigHolder.getInstance();
        if (!config.providerInitialized) {
            Class<? extends DefaultProviderRegistrar> providerClass = config.providerClass;
            if (providerClass != null) {
                try {
                    // If reflection fails the flag stays false, so the next call tries again.
                    providerClass.getConstructor(Application.class).newInstance(config.context);
                    // Set only after the constructor returns, so a failed construction is not
                    // counted as done.
                    config.providerInitialized = true;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty or null service name leaves provider null, and the call fails as service not
        // found (code 6).
        AbilityRegistry registry = AbilityRegistry.Holder.INSTANCE;
        AbilityProvider provider = jsCmdArgs != null && !TextUtils.isEmpty(jsCmdArgs.service)
                ? registry.getProvider(jsCmdArgs.service) : null;
        if (provider == null) {
            throw new ServiceNotFoundException(jsCmdArgs.service);
        }

        // Synchronous commands only look up the ability here and return an immediate response.
        // Only async commands reach provider.execute.
        if (jsCmdArgs.isSync) {
            if (jsCmdArgs != null) {
                provider.getAbility(jsCmdArgs.action);
            }
            return NativeResponse2.failResponse();
        } else {

            // These values are copied into finals so the callback does not depend on jsCmdArgs
            // once execute returns.
            final boolean jsSdkCallType = jsCmdArgs.isJsSdkArgs;
            final String callbackKey = jsCmdArgs.key;
            // The page is held weakly so a late async result cannot keep a destroyed page alive.
            final WeakReference<HybridPageHost> weakRefPage = new WeakReference<>(pageHost);
            JsAbility.Callback callback = new JsAbility.Callback() {
                @Override
                public void onResult(NativeResponse2 response) {
                    // Null when the page has already been garbage collected.
                    HybridPageHost pageHost = weakRefPage != null
                            ? weakRefPage.get() : null;
                    // Results that arrive after the page is gone are dropped with a warning.
                    if (!WebViewUtil.isPageStateReady(pageHost)) {
                        HybridLog.warn(TAG, "callNative callback:cannot access WebView now, probably already destroyed..");
                        return;
                    }
                    if (HybridLog.enabled) {
                        HybridLog.debug(TAG, "callback:" + response);
                    }
                    //update ui on UI thread
                    if (jsSdkCallType) {

                        // The protocol of the original call decides which JS entry point receives
                        // the result.
                        callXmJsBridgeH5Async(pageHost, response, callbackKey);
                    } else {
                        callH5Async(pageHost, response, callbackKey);
                    }
                }
            };
            if (jsCmdArgs == null) {
                throw new JsCallArgsException(new NullPointerException("jsCmdArgs is null"));
            }
            // The provider answers later through callback. The success returned below only
            // acknowledges that the call was dispatched.
            provider.execute(pageHost, jsCmdArgs.action, jsCmdArgs.args, url, callback);
            return NativeResponse2.successResponse();
        }
    }

    /**
     * Call js {@code YA.callH5} method to echo back result/state to WebView
     * The invocation runs on a background thread which is different to the caller.
     * which is going to be the main thread in most of the time.
     *
     * @param response the result/state in json format to be delivered to Js
     * @param callback the js callback method
     */
    public final void callH5Async(final HybridPageHost page,
                                  final NativeResponse2 response,
                                  final String callback) {
        // Null page or response is ignored silently, and no JS runs.
        if (null == page || null == response) {
            return;
        }
        // The result string is built off the caller's thread. Only the evaluation itself is posted
        // back to the main thread.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                // RawResponse contributes getRawJson() verbatim instead of its JSON form.
                final String satatusString;
                if (response instanceof RawResponse) {
                    satatusString = ((RawResponse) response).getRawJson();
                } else {
                    satatusString = response.toString();
                }
                MainThreadExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the page may have closed while
                        // the background work ran.
                        if (!page.isActive()) {
                            HybridLog.warn(TAG, "callbackJS:cannot access WebView now, probably already destroyed..");
                            return;
                        }
                        if (HybridLog.enabled) {
                            HybridLog.debug(TAG, "callbackJSSdk: " + satatusString);
                        }
                        // The callback key is quoted as a JS string literal, and the status string
                        // is inserted as raw JS. For example, key k1 gives
                        // javascript:YA.callH5("k1",{...}).
                        WebViewUtil.evaluateJs(page.getPageState(),
                                String.format("javascript:YA.callH5(%s,%s)", toJsStringLiteral(callback), satatusString));
                    }
                }, mainHandler);
            }

        });
    }


    /**
     * Call js {@code _xmJsBridge.callH5} method to echo back result/state to WebView
     * The invocation runs on a background thread which is different to the caller.
     * which is going to be the main thread in most of the time.
     *
     * @param response the result/state in json format to be delivered to Js
     * @param callback the js callback method
     */
    public final void callXmJsBridgeH5Async(final HybridPageHost page,
                                            final NativeResponse2 response,
                                            final String callback) {
        // Mirrors callH5Async step for step, but targets _xmJsBridge.callH5 for JS SDK protocol
        // calls.
        if (null == page || null == response) {
            return;
        }
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                final String satatusString;
                if (response instanceof RawResponse) {
                    satatusString = ((RawResponse) response).getRawJson();
                } else {
                    satatusString = response.toString();
                }
                MainThreadExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!page.isActive()) {
                            HybridLog.warn(TAG, "callbackJS:cannot access WebView now, probably already destroyed..");
                            return;
                        }
                        if (HybridLog.enabled) {
                            HybridLog.debug(TAG, "callbackJSSdk: " + satatusString);
                        }
                        // The key is quoted the same way as in callH5Async, so both entry points
                        // receive identical argument shapes.
                        WebViewUtil.evaluateJs(page.getPageState(),
                                String.format("javascript:_xmJsBridge.callH5(%s,%s)", toJsStringLiteral(callback), satatusString));
                    }
                }, mainHandler);
            }

        });
    }


    /**
     * <p>
     * evaluate a javascript code to specified WebView.
     * </p>
     *
     * @param javacscript The javascript code to evaluate.
     */
    private void loadJavascript(final HybridPageHost page, final String javacscript) {
        if (HybridLog.enabled) {
            HybridLog.debug(TAG, "loadJavascript:" + javacscript);
        }
        // A null script is skipped here, before any prefixing or posting happens.
        if (null == javacscript || !WebViewUtil.isPageStateReady(page)) {
            HybridLog.warn(TAG, "loadJavascript:cannot access WebView now, probably already destroyed..");
            return;
        }

        // Code without a leading "javascript" gets the prefix ";javascript:".
        final String js = javacscript.startsWith("javascript") ?
                javacscript : (";javascript:" + javacscript);

        // WebView access is checked again inside the posted task, since the page may be destroyed
        // before it runs.
        MainThreadExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!WebViewUtil.isHostActive(page)) {
                        HybridLog.warn(TAG, "loadJavascript:cannot access WebView now, probably already destroyed..");
                        return;
                    }
                    page.getPageState().evaluateJavascript(js);
                } catch (Exception e) {
                    HybridLog.error(TAG, "loadJavascript failed..", e);
                }
            }
        }, mainHandler);
    }


    /**
     * 处理 {@link JsPromptChromeClient} 中回调结果。
     *
     * @param jsCmdArgs JS参数对象
     * @param result    WebView中回调方法
     * @param response  结果对象
     * @return true代表处理了回调结果，false代表未处理
     */
    public final boolean handlePromptResult(HybridPageHost page, JsCommandArgs jsCmdArgs,
                                            JsPromptResult result, NativeResponse2 response) {
        // False means nothing was confirmed, so the caller still owns the prompt.
        if (response == null) {
            return false;
        }
        if (result != null) {
            // Confirming unblocks the JS prompt() call, which waits for a reply. The reply is the
            // response JSON.
            result.confirm(response.toString());
        }
        // Only async calls with a callback key also get the result pushed back through JS.
        if (jsCmdArgs != null && !jsCmdArgs.isSync && !TextUtils.isEmpty(jsCmdArgs.key)) {

            if (jsCmdArgs.isJsSdkArgs) {

                callXmJsBridgeH5Async(page, response, jsCmdArgs.key);
            } else {

                callH5Async(page, response, jsCmdArgs.key);
            }
        }
        // True whenever a response existed, even if result was null.
        return true;
    }

    /**
     * 处理 {@link TencentJsPromptChromeClient} 中回调结果。
     *
     * @param jsCmdArgs   JS参数对象
     * @param promptResult WebView中回调方法
     * @param response    结果对象
     * @return true代表处理了回调结果，false代表未处理
     */
    public final boolean handleTencentPromptResult(HybridPageHost page, JsCommandArgs jsCmdArgs, Object promptResult, NativeResponse2 response) {
        // Same contract as handlePromptResult, but for the X5 engine's prompt result type.
        if (response == null) {
            return false;
        }
        if (promptResult != null) {
            // WebView支持腾讯X5时，才调用腾讯X5WebView代码
            try {
                // Probes for the X5 SDK class first. When it is absent, false is returned before
                // any X5 type is touched.
                Class.forName("com.tencent.smtt.sdk.WebView");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            // Any other object type is left unconfirmed, while the async callback below still
            // runs.
            if (promptResult instanceof com.tencent.smtt.export.external.interfaces.JsPromptResult) {
                com.tencent.smtt.export.external.interfaces.JsPromptResult tencentPromptResult
                        = (com.tencent.smtt.export.external.interfaces.JsPromptResult) promptResult;
                tencentPromptResult.confirm(response.toString());
            }
        }
        if (jsCmdArgs != null && !jsCmdArgs.isSync && !TextUtils.isEmpty(jsCmdArgs.key)) {
            if (jsCmdArgs.isJsSdkArgs) {
                callXmJsBridgeH5Async(page, response, jsCmdArgs.key);
            } else {
                callH5Async(page, response, jsCmdArgs.key);
            }
        }
        return true;
    }

    /**
     * Render a value as a quoted JavaScript string literal.
     *
     * @param value the value to quote
     * @return the quoted literal
     */
    private static String toJsStringLiteral(String value) {
        // JSONObject.quote escapes quotes and backslashes. U+2028 and U+2029 are also escaped
        // because they are valid in JSON strings but end a line in older JS. A null value becomes
        // "null".
        return JSONObject.quote(String.valueOf(value))
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Invoke a provider method.
     *
     * @param serviceName the service name
     * @param actionName  the action name
     * @param args        ths args
     * @param callback    the callback instance
     */
    private static void invokeProvider(final HybridPageHost page, final String serviceName,
                                       final String actionName, final JSONObject args,
                                       final JsAbility.Callback callback) throws Throwable {
        // The URL passed on is the page's current URL, not the URL of the original call.
        AbilityProvider abilityProvider = AbilityRegistry.Holder.INSTANCE.getProvider(serviceName);
        if (null != abilityProvider) {
            abilityProvider.execute(page, actionName, args, page.getPageState().getUrl(), callback);
        } else {
            throw new ServiceNotFoundException(serviceName);
        }
    }
}
