/*
 * Stand-in for the open SDK's request layer (outside code that can't be had): sends real GET and
 * POST form requests with OkHttp, adds the common parameters (app key, pack id, device id, site id,
 * access token and uid), parses the body off the main thread with the caller's parser and hands the
 * result to the callback on the main thread.
 * Hosts are settings (system properties, the code's own address by default):
 *   listen.site.url    replaces https://open.sdk-host.example/h5-site/
 *   listen.audio.url   replaces https://open.audio-platform.example/h5-site/
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.auth.utils.DeviceUtil;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.model.PostResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonRequest {
    public static final String SITE = "https://open.sdk-host.example/h5-site/";
    private static final String[][] HOSTS = {
            {SITE, "listen.site.url"},
            {"https://open.audio-platform.example/h5-site/", "listen.audio.url"},
    };

    /** Told when the server no longer takes the access token. */
    public interface ITokenStateChange {
        void tokenLosted();
    }

    private static CommonRequest sInstance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient sClient;

    private Context context;
    private String appKey;
    private String packId;
    private String siteId;
    private ITokenStateChange tokenStateChange;

    public static synchronized CommonRequest getInstanse() {
        if (sInstance == null) sInstance = new CommonRequest();
        return sInstance;
    }

    /** Sets the SDK up: the app's context and the keys the host app was given. */
    public void init(Context context, String appKey, String packId) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.packId = packId;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() throws XimalayaException {
        if (TextUtils.isEmpty(appKey)) throw new XimalayaException(1, "the SDK is not set up: no app key");
        return appKey;
    }

    public String getPackId() throws XimalayaException {
        if (TextUtils.isEmpty(packId)) throw new XimalayaException(1, "the SDK is not set up: no pack id");
        return packId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getDeviceId() {
        String id = context != null ? DeviceUtil.getDeviceId(context) : null;
        return TextUtils.isEmpty(id) ? "device-" + (packId != null ? packId : "") : id;
    }

    public void setITokenStateChange(ITokenStateChange change) {
        this.tokenStateChange = change;
    }

    /** The address a URL of the code is sent to: a known host is replaced by its setting. */
    public static String resolve(String url) {
        for (String[] host : HOSTS) {
            if (url.startsWith(host[0])) return System.getProperty(host[1], host[0]) + url.substring(host[0].length());
        }
        return url;
    }

    static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
        }
        return sClient;
    }

    private Map<String, String> commonParams(Map<String, String> specific) {
        Map<String, String> all = new HashMap<>();
        if (appKey != null) all.put("app_key", appKey);
        if (packId != null) all.put("pack_id", packId);
        if (siteId != null) all.put("site_id", siteId);
        all.put("device_id", getDeviceId());
        all.put("client_os_type", "2");
        AccessTokenManager tokens = AccessTokenManager.getInstanse();
        if (tokens.hasLogin()) {
            all.put("access_token", tokens.getAccessToken());
            all.put("uid", tokens.getUid());
        }
        if (specific != null) {
            for (Map.Entry<String, String> e : specific.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) all.put(e.getKey(), e.getValue());
            }
        }
        return all;
    }

    public static <T> void baseGetRequest(String url, Map<String, String> specificParams, IDataCallBack<T> callback,
                                          BaseRequest.IRequestCallBack<T> parser) {
        HttpUrl parsed = HttpUrl.parse(resolve(url));
        if (parsed == null) {
            deliverError(callback, 1001, "bad url " + url);
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> e : getInstanse().commonParams(specificParams).entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        send(new Request.Builder().url(builder.build()).get().build(), callback, parser);
    }

    public static <T> void basePostRequest(String url, Map<String, String> specificParams, IDataCallBack<T> callback,
                                           BaseRequest.IRequestCallBack<T> parser) {
        HttpUrl parsed = HttpUrl.parse(resolve(url));
        if (parsed == null) {
            deliverError(callback, 1001, "bad url " + url);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : getInstanse().commonParams(specificParams).entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        send(new Request.Builder().url(parsed).post(form.build()).build(), callback, parser);
    }

    private static <T> void send(Request request, final IDataCallBack<T> callback, final BaseRequest.IRequestCallBack<T> parser) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, 604, "network error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String body = r.body() != null ? r.body().string() : "";
                    if (!r.isSuccessful()) {
                        if (r.code() == 401 && getInstanse().tokenStateChange != null) {
                            MAIN.post(() -> {
                                if (getInstanse().tokenStateChange != null) getInstanse().tokenStateChange.tokenLosted();
                            });
                        }
                        deliverError(callback, r.code(), body);
                        return;
                    }
                    final T result = parser.success(body);
                    if (callback != null) MAIN.post(() -> callback.onSuccess(result));
                } catch (Exception e) {
                    deliverError(callback, 1002, "parse error: " + e.getMessage());
                }
            }
        });
    }

    private static void deliverError(final IDataCallBack<?> callback, final int code, final String message) {
        if (callback != null) MAIN.post(() -> callback.onError(code, message));
    }

    private static void postRecord(String path, Map<String, String> params, IDataCallBack<PostResponse> callback) {
        basePostRequest(SITE + path, params, callback,
                result -> BaseResponse.getResponseBodyStringToObject(PostResponse.class, result));
    }

    public static void albumBrowseRecords(Map<String, String> params, IDataCallBack<PostResponse> callback) {
        postRecord("records/browse", params, callback);
    }

    public static void batchExposureRecord(Map<String, String> params, IDataCallBack<PostResponse> callback) {
        postRecord("records/exposure", params, callback);
    }

    public static void postRewardVideoSdkTrace(Map<String, String> params, IDataCallBack<PostResponse> callback) {
        postRecord("records/reward_video", params, callback);
    }
}
