/*
 * Turns RequestBase objects into OkHttp calls, runs them synchronously and hands parsed responses
 * to each request's ResponseCallback. setConfig must come first, because buildCall reads the
 * configured clients and tryLoadCache uses the CacheStore it creates. execute calls the callback's
 * onPrepare and onStart, then buildCall, which may deliver a fresh cached entry, picks the client
 * and body, records the request under its tag and stores the call on the request. deliver parses
 * the body into the callback's generic success or failure type and invokes the callback through
 * the request's dispatcher, or directly under a lock on the tag.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.httpclient.internal.CacheStore;
import com.ximalaya.ting.httpclient.internal.ProgressRequestBody;
import com.ximalaya.ting.httpclient.internal.Provider;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestExecutor<T extends RequestBase> {


    /**
     * JSON_TYPE labels jsonBody; FORM_TYPE is the content type given to each file and byte part.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json");
    private static final MediaType FORM_TYPE = MediaType.parse("multipart/form-data");
    private HttpConfig config;
    //tag -> requests
    private final Map<Object, ConcurrentSet<T>> requestsByTag = new WeakHashMap<>();
    //响应缓存
    private CacheStore cache;

    public RequestExecutor() {
        // 以下对象创建后未被使用
        new ConcurrentHashMap<>();
        Executors.newCachedThreadPool();
    }

    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, and class
     * initialization makes that happen once.
     */
    public static RequestExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Body choice, in order: none for methods that allow no body, multipart when any file or byte
     * part exists, JSON when jsonBody is set, otherwise a url-encoded form of formParams. Headers
     * and URL are then applied, the call is stored in req.call, the request is recorded under its
     * tag, and startTime is stamped before the call runs.
     */
    private Call buildCall(T req) {
        //read cache
        CacheConfig cacheConfig;
        // Reads the cache up front only when the config is present, the enabled flag is true and
        // the mode is IMMEDIATELY.
        if ((cacheConfig = req.options) != null && cacheConfig.enabled && cacheConfig.mode == CacheConfig.CacheMode.IMMEDIATELY) {
            // A fresh entry reaches the callback here, before the network call is even built; the
            // result is ignored, so the network request goes ahead regardless.
            tryLoadCache(req, cacheConfig);
        }
        final OkHttpClient.Builder OkHttpClientBuilder;
        final Request.Builder requestBuilder = new Request.Builder();
        OkHttpClient client = null;
        // A positive timeoutSeconds is used as both the connect and read timeout on a derived
        // client.
        if (req.timeoutSeconds > 0) {
            // newBuilder keeps the base client's other settings, so only the two timeouts differ.
            OkHttpClientBuilder = config.client.newBuilder();
            OkHttpClientBuilder.connectTimeout(req.timeoutSeconds, TimeUnit.SECONDS).readTimeout(req.timeoutSeconds, TimeUnit.SECONDS);
            client = OkHttpClientBuilder.build();
        }
        // Methods that cannot carry a body are sent without one.
        if (!HttpMethod.permitsRequestBody(req.method)) {
            requestBuilder.method(req.method, null);
        } else if (req.fileParts.size() > 0 || req.byteParts.size() > 0) {
            final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, RequestBase.FileBody> f : req.fileParts.entrySet()) {
                RequestBase.FileBody filePart = f.getValue();
                RequestBody fileBody = RequestBody.create(FORM_TYPE, filePart.file);
                if (filePart.listener != null) {
                    fileBody = new ProgressRequestBody(fileBody, req, filePart.listener);
                }
                multipartBuilder.addFormDataPart(f.getKey(), filePart.name, fileBody);
            }

            for (Map.Entry<String, RequestBase.ByteBody> b : req.byteParts.entrySet()) {
                RequestBase.ByteBody byteBodyPart = b.getValue();
                RequestBody fileBody = RequestBody.create(FORM_TYPE, byteBodyPart.data);
                if (byteBodyPart.listener != null) {
                    fileBody = new ProgressRequestBody(fileBody, req, byteBodyPart.listener);
                }
                multipartBuilder.addFormDataPart(b.getKey(), byteBodyPart.name, fileBody);
            }

            for (Map.Entry<String, Object> param : req.formParams.entrySet()) {
                // In a multipart body formParams become plain text parts, with null values sent as
                // empty strings.
                multipartBuilder.addFormDataPart(param.getKey(), toStringOrEmpty(param.getValue()));
            }
            requestBuilder.method(req.method, multipartBuilder.build());
            if (client == null) {
                // Multipart uploads without their own timeout use timedClient instead of the
                // default client.
                client = config.timedClient;
            }
        } else if (req.jsonBody != null) {
            requestBuilder.method(req.method, RequestBody.create(JSON_TYPE, req.jsonBody));
        } else {
            // Reached with empty formParams too, so such a request carries an empty form body.
            final FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, Object> param : req.formParams.entrySet()) {
                formBuilder.add(param.getKey(), toStringOrEmpty(param.getValue()));
            }
            requestBuilder.method(req.method, formBuilder.build());
        }
        if (req.headers != null) {
            for (Map.Entry<String, Object> header : req.headers.entrySet()) {
                requestBuilder.addHeader(header.getKey(), toStringOrEmpty(header.getValue()));
            }
        }
        requestBuilder.url(req.url);
        // Client precedence: the per-request timeout client, then timedClient for multipart, then
        // config.client.
        req.call = (client == null ? config.client : client).newCall(requestBuilder.build());

        //按 tag 记录请求
        ConcurrentSet<T> requests;
        // The lookup and insertion happen under one lock, so concurrent requests share one set.
        synchronized (requestsByTag) {
            // requestsByTag is a WeakHashMap, so a tag's entry can vanish once nothing else
            // references the tag; it is not thread-safe, hence this lock and the one in execute.
            requests = requestsByTag.get(req.tag);
            if (requests == null) {
                requests = new ConcurrentSet<>();
                requestsByTag.put(req.tag, requests);
            }
        }
        synchronized (requests) {
            requests.add(req);
        }
        req.startTime = System.currentTimeMillis();
        return req.call;
    }

    /**
     * Passing the same config instance again returns early, so the existing CacheStore and its
     * contents survive; any other instance replaces the store.
     */
    public synchronized void setConfig(HttpConfig config) {
        if (this.config == config) {
            return;
        }
        this.config = config;
        Provider.initUris(config.context);
        cache = new CacheStore(config.context, config.memoryCacheSize, config.diskCacheSize);
    }

    public RequestBase.RequestBuilder2 newRequest(String url) {
        RequestBase.RequestBuilder2 requestBuilder2 = new RequestBase.RequestBuilder2(this);
        requestBuilder2.setUrl(url);
        return requestBuilder2;
    }

    /**
     * Blocks until the response arrives; onPrepare and onStart run on the calling thread first.
     * The finally block removes the whole set under request.tag, so other requests sharing that
     * tag stop being tracked too, and it runs even when the call throws.
     */
    public Response execute(T request) throws IOException {
        if (request.callback != null) {
            request.callback.onPrepare(request);
            request.callback.onStart();
        }
        // The request is removed from requestsByTag once it has run.
        try {
            return buildCall(request).execute();
        } finally {
            synchronized (requestsByTag) {
                requestsByTag.remove(request.tag);
            }
        }
    }

    /**
     * @return load cache finish
     */
    private boolean tryLoadCache(T req, CacheConfig config) {
        //合并请求参数
        Map<String, Object> params = new HashMap<>();
        params.putAll(req.queryParams);
        params.putAll(req.formParams);

        // The cache key combines basePath, queryParams merged with formParams (formParams win on
        // duplicate keys), and headers.
        final CacheStore.CacheEntry entry = cache.get(req.basePath, params, req.headers, req.options);
        // Worked case: with maxAgeSeconds 300, an entry updated 200000 ms ago is within the 300000
        // ms limit and is delivered with fromCache true; at 400000 ms it is skipped and false is
        // returned.
        if (entry != null) {
            //本地缓存是否过期了
            if (System.currentTimeMillis() - entry.getUpdateTime() <= config.maxAgeSeconds * 1000) {
                deliver(req, entry.getResponseCode(), entry.getResponseBody(), entry.getHeaders(), true);
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed order: onBody, setStatusCode, reading the code back so the callback may adjust it,
     * onHeaders; then the body is parsed and the outcome delivered. Cached deliveries end without
     * onResponse, onFailure or onFinish, while every network delivery ends with onFinish from the
     * finally block, including when an identical response is skipped.
     */
    private void deliver(final T req, final int code, final String body, final Map<String, String> headers, final boolean fromCache) {
        final ResponseCallback callback = req.callback;
        if (callback == null) {
            return;
        }

        callback.onBody(body);
        callback.setStatusCode(code);
        final int statusCode = callback.getStatusCode();
        callback.onHeaders(headers);

        final CallbackDispatcher delivery = req.delivery;

        Type resultType;
        Type failType;
        try {
            Type superClass = callback.getClass().getGenericSuperclass();
            // Climbs past plain Class superclasses to the first parameterized one; e.g. for X
            // extends MyCb extends ResponseCallback<Foo, Err>, the loop stops at
            // ResponseCallback<Foo, Err>. Object's superclass is null, which ends the loop when
            // none exists.
            while (superClass instanceof Class) {
                superClass = ((Class) superClass).getGenericSuperclass();
            }
            // No parameterized ancestor: both outcomes are delivered as the raw body string.
            if (superClass == null) {
                resultType = String.class;
                failType = String.class;
            } else {
                ParameterizedType pt = (ParameterizedType) superClass;
                resultType = pt.getActualTypeArguments()[0];
                // A type variable is replaced by its first bound, e.g. an unbounded T becomes
                // Object for Gson.
                if (resultType instanceof TypeVariable) {
                    resultType = ((TypeVariable) resultType).getBounds()[0];
                }
                failType = resolveResultType(pt);
            }
            final Object parsed;
            if (callback.isSuccess()) {
                parsed = parseBody(body, resultType);
                callback.onParsed(parsed);

                if (fromCache) {
                    // The flag tells the later network delivery that the callback has already seen
                    // cached data.
                    callback.fromCache = true;
                    if (delivery != null) {
                        delivery.post(new GuardedRunnable(req, new Runnable() {
                            @Override
                            public void run() {
                                callback.onCacheSuccess(statusCode, parsed);
                            }
                        }));
                    } else {
                        // Without a dispatcher the callback runs on the current thread, and
                        // locking on the tag serializes callbacks of requests sharing that tag.
                        synchronized (req.tag) {
                            callback.onCacheSuccess(statusCode, parsed);
                        }
                    }
                    return;
                }
                //校验数据
                final CacheConfig config = req.options;
                //fromCache：之前已回调过本地缓存
                if (config != null && callback.fromCache) {
                    // Looked up by basePath alone, unlike tryLoadCache, which also passes params
                    // and headers.
                    final CacheStore.CacheEntry entry = this.cache.getByPath(req.basePath);
                    //与本地缓存内容相同
                    if (entry != null && code == entry.getResponseCode() && TextUtils.equals(body, entry.getResponseBody())) {
                        //服务器数据检查
                        if (config.responseChecker != null) {
                            CacheConfig.ResponseChecker responseChecker = config.responseChecker;
                            //校验通过时不再重复回调
                            if (responseChecker.check(headers, entry.getHeaders())) {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                }
                //设置缓存
                if (config != null && !config.noStore) {
                    // The response is stored before onSuccess is posted, under the same merged
                    // params that tryLoadCache builds.
                    Map<String, Object> params = new HashMap<>();
                    params.putAll(req.queryParams);
                    params.putAll(req.formParams);
                    cache.put(req.basePath, params, req.headers, code, body, headers, config);
                }
                if (delivery != null) {
                    delivery.post(new GuardedRunnable(req, new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(statusCode, parsed);
                        }
                    }));
                } else {
                    synchronized (req.tag) {
                        callback.onSuccess(statusCode, parsed);
                    }
                }

            } else {
                // A cached entry whose status is not a success is dropped after onBody and
                // onHeaders.
                if (fromCache) {
                    return;
                }
                parsed = parseBody(body, failType);
                callback.onParsedFailure(parsed);

                //fail
                if (delivery != null) {
                    delivery.post(new GuardedRunnable(req, new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(statusCode, parsed);
                        }
                    }));
                } else {
                    synchronized (req.tag) {
                        callback.onResponse(statusCode, parsed);
                    }
                }
            }

        } catch (final Exception ex) {
            // onException runs at once on the current thread; onFailure follows through the
            // dispatcher for network deliveries only.
            callback.onException(ex);
            if (fromCache) {
                return;
            }
            if (delivery != null) {
                delivery.post(new GuardedRunnable(req, new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(ex);
                    }
                }));
            } else {
                synchronized (req.tag) {
                    callback.onFailure(ex);
                }
            }
        } finally {
            if (fromCache) {
                return;
            }
            if (delivery != null) {
                delivery.post(new GuardedRunnable(req, new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                }));
            } else {
                synchronized (req.tag) {
                    callback.onFinish();
                }
            }
        }

    }

    /**
     * Returns the second type argument when there are two; otherwise recurses into the raw class's
     * generic superclass. E.g. for Base<Foo> where Base<A> extends ResponseCallback<A, Err>, one
     * argument is found, the call recurses to ResponseCallback<A, Err>, and Err is returned.
     */
    private static Type resolveResultType(ParameterizedType pt) {
        Type[] typeArgs = pt.getActualTypeArguments();
        if (typeArgs.length == 2) {
            return typeArgs[1];
        }
        Type parentType = ((Class) pt.getRawType()).getGenericSuperclass();
        return resolveResultType((ParameterizedType) parentType);
    }

    /**
     * 按类型解析响应体：String 原样返回，JSONObject 解析失败时返回 null，其余类型使用 Gson
     */
    static Object parseBody(final String body, final Type type) {
        if (type == String.class) {
            return body;
        }
        Object parsed = null;
        if (type == JSONObject.class) {
            try {
                parsed = new JSONObject(body);
            } catch (JSONException e) {
                e.printStackTrace();
                parsed = null;
            }
        } else {
            // Gson parse errors propagate to deliver's catch block, which reports them through
            // onException and onFailure.
            parsed = new Gson().fromJson(body, type);
        }
        return parsed;
    }

    /**
     * Lets form and header builders receive empty strings instead of null values.
     */
    private static String toStringOrEmpty(final Object value) {
        return value == null ? "" : value.toString();
    }

    private static final class SingletonHolder {
        static final RequestExecutor INSTANCE = new RequestExecutor();
    }
}
