/*
 * Wraps an IAdHttpClient for the common ad request shapes. The public entry points pass a mode
 * string to dispatchRequest. dispatchRequest runs the call on a TaskManager network worker, parses
 * the reply as JSON and sends the parsed object or an error code to the caller's ResponseCallback
 * through a CallbackDispatcher that posts to the main thread. The single instance is created
 * lazily through a holder class. The httpClient field must be set before any request, or
 * dispatchRequest throws and postSync returns null. A reply counts as a server error when it
 * carries a "ret" field that is not 0.
 */
package com.ximalaya.ting.android.adsdk.base.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.IAdHttpClient;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装IAdHttpClient使其适用于广告常用请求接口.
 **/
public final class ApiClient {

    public static final String NET_ERROR_MSG = "网络请求失败";
    /**
     * One handler on the main looper is shared, so every success and failure callback runs on the
     * UI thread, whichever worker did the request.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final static CallbackDispatcher dispatcher = new CallbackDispatcher(mainHandler);
    public IAdHttpClient httpClient;

    private ApiClient(){}

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialisation creates it only once.
     */
    static final class ApiClientHolder {
        private static final ApiClient instance = new ApiClient();

        private ApiClientHolder() {}
    }

    public static ApiClient getInstance() {
        return ApiClientHolder.instance;
    }

    private void setHttpClient(IAdHttpClient client) {
        httpClient = client;
    }

    /**
     * get, object respond
     */
    public final <T> void getAsync(final String url, final Map<String, String> params,
                                   final ResponseCallback<T> callback, final ResponseParser<T> parser) {
        dispatchRequest(url, params, null, callback, parser, "get");
    }

    /**
     * Has no callback and no parser. The reply is still checked for "ret", but an error goes to
     * notifyError with a null callback, and Result.run drops it.
     */
    public final <T> void getWithHeaders(final String url, final Map<String, String> headers) {
        dispatchRequest(url, null, headers, null, null, "get_header");
    }

    /**
     * 同步post json, json respond.
     */
    public final <T> JSONObject postSync(String url, Map<String, String> params) throws Exception {
        // Unlike dispatchRequest, a missing client is logged and yields null instead of throwing,
        // so callers must check for null.
        if (httpClient == null) {
            Logger2.logException(new RuntimeException("需要设置httpClient"));
            return null;
        }
        String content = null;
        // A null or empty map sends a null body. Otherwise the map becomes a flat JSON object of
        // string values: {id=5} is sent as {"id":"5"}.
        if (!AdCommonUtils.isMapEmpty(params)) {
            content = new JSONObject(params).toString();
        }
        // Blocks the calling thread for the whole request, and a reply that is not JSON throws to
        // the caller.
        JSONObject resultJson = new JSONObject(httpClient.postByJson(url, content));
        // A missing "ret" defaults to -1, so here a reply without "ret" is a failure. For example
        // {"msg":"x"} throws "x", while dispatchRequest would treat the same reply as success.
        if (resultJson.optInt("ret", -1) != 0) {
            String msg = resultJson.optString("msg");
            throw new RuntimeException(TextUtils.isEmpty(msg) ? "服务端错误" : msg);
        }
        return resultJson;
    }

    /**
     * post with json string, json respond.
     */
    private <T> JSONObject requestByMode(String url, Map<String, String> params, String mode) throws Exception {
        if (httpClient == null) {
            Logger2.logException(new RuntimeException("需要设置httpClient"));
            return null;
        }
        if ("post_async".equals(mode)) {
            String content = null;
            if (!AdCommonUtils.isMapEmpty(params)) {
                content = new JSONObject(params).toString();
            }
            String result = httpClient.postByJson(url, content);
            JSONObject resultJson = new JSONObject(result);
            if (resultJson.optInt("ret", -1) != 0) {
                String msg = resultJson.optString("msg");
                throw new RuntimeException(TextUtils.isEmpty(msg) ? "服务端错误" : msg);
            }
            return resultJson;
        }
        return null;
    }

    /**
     * post, object respond
     */
    public final <T> void postAsync(final String url, final Map<String, String> params,
                                    final ResponseCallback<T> callback, final ResponseParser<T> parser) {
        dispatchRequest(url, params, null, callback, parser, "post");
    }

    /**
     * post gzip
     */
    private <T> void postGzip(final String url, String body) {
        Map<String, String> params = new HashMap<>();
        params.put("body", body);
        dispatchRequest(url, params, null, null, null, "post_gzip");
    }

    /**
     * post form
     */
    private <T> void postForm(final String url, final Map<String, String> headers) {
        dispatchRequest(url, null, headers, null, null, "post_form");
    }

    /**
     * post
     */
    private <T> void postJsonAsync(final String url, String body,
                                   final ResponseCallback<T> callback, final ResponseParser<T> parser) {
        Map<String, String> params = new HashMap<>();
        params.put("body", body);
        dispatchRequest(url, params, null, callback, parser, "post_json");
    }

    public final <T> void dispatchRequest(final String url, final Map<String, String> params, final Map<String, String> headers,
                                             final ResponseCallback<T> callback, final ResponseParser<T> parser, final String mode) {
        // Checked on the caller's thread before anything is queued, so a missing client surfaces
        // as a thrown exception and never through the callback.
        if (httpClient == null) {
            throw new RuntimeException("需要设置httpClient");
        }
        // The request body runs later on a network worker, and dispatchRequest returns at once.
        TaskManager.getInstance().runNetworkRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseStr = null;
                    // The mode picks the IAdHttpClient call. An unrecognised mode leaves
                    // responseStr null, so JSON parsing fails below and the caller gets code 603.
                    if ("get".equals(mode)) {
                        responseStr = httpClient.get(url, params);
                    } else if ("post".equals(mode)) {
                        String content = null;
                        if (!AdCommonUtils.isMapEmpty(params)) {
                            content = new JSONObject(params).toString();
                        }
                        responseStr = httpClient.postByJson(url, content);
                    } else if ("get_header".equals(mode)) {//header里面要传入自定义的header
                        responseStr = httpClient.get(url, params, headers);
                    } else if ("post_gzip".equals(mode)) {
                        // The body travels inside params under the key "body", and remove takes it
                        // out of the map as it is passed on.
                        responseStr = httpClient.postByJsonAndGzip(url, params.remove("body"));
                    } else if ("post_form".equals(mode)) {
                        responseStr = httpClient.postFormBody(url, params, headers);
                    } else if ("post_json".equals(mode)) {
                        responseStr = httpClient.postByJson(url, params.remove("body"));
                    }
                    // A TextResponseParser sees the raw text before JSON parsing, so it gets the
                    // text even when parsing then fails or "ret" reports an error.
                    if (!TextUtils.isEmpty(responseStr) && parser != null && parser instanceof TextResponseParser) {
                        ((TextResponseParser)parser).onRawResponse(responseStr);
                    }
                    JSONObject responseJson = new JSONObject(responseStr);
                    // "ret" only counts when present, so a reply without it goes on to the parser.
                    // With {"ret":1,"msg":"x"} the callback gets onFailure(1, "x"), and if "msg"
                    // is missing it gets the default network-failure text.
                    int ret = responseJson.optInt("ret", -1);
                    if (responseJson.has("ret") && ret != 0) {
                        dispatcher.notifyError(ret, responseJson.optString("msg","网络请求失败"), callback);
                        return;
                    }
                    // With no parser, a successful reply triggers no callback at all, and only
                    // failures reach the callback.
                    if (parser != null) {
                        T responseObj = parser.parse(responseJson);
                        // Exceptions thrown by parser.parse land in the catch below and are
                        // reported as code 603.
                        dispatcher.executor.execute(new CallbackDispatcher.Result<>(responseObj, callback));
                    }
                } catch (Exception e) {
                    // Every exception is reported with code 603 and the exception's message, which
                    // may be null. Null responses are also written to the log file with their URL.
                    if (e instanceof NullPointerException) {
                        Logger2.writeToFile("response null " + url);
                    } else if (e instanceof JSONException){
                    } else {
                        e.printStackTrace();
                    }
                    dispatcher.notifyError(603, e.getMessage(), callback);
                }

            }

        });

    }

    /**
     * @param url 请求url
     * @return 文件下载流
     */
    private InputStream download(String url) throws Exception {
        if (httpClient == null) {
            throw new RuntimeException("需要设置httpClient");
        }

        return httpClient.download(url);
    }

}
