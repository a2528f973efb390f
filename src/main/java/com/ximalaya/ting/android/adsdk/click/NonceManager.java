/*
 * Supplies one-time tokens (nonces) for ad show and click reports. The token methods first consume
 * tokens carried on the ad model; otherwise they pull from a shared queue through takeNonce, which
 * drops expired items, triggers a server fetch when the queue is empty and blocks up to 1500 ms
 * for clicks or 10000 ms otherwise. Each token goes through decodeToken, and when the queue yields
 * nothing the placeholder "-2" is used so the request can still proceed. pendingRequests counts
 * takers waiting on the queue and drives follow-up fetches, while fetching keeps one request in
 * flight at a time.
 */
package com.ximalaya.ting.android.adsdk.click;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.http.ResponseCallback;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.model.report.AdItem;
import com.ximalaya.ting.android.adsdk.net.ApiUrls;
import com.ximalaya.ting.android.adsdk.net.AdRequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NonceManager {
    private final static String TAG = "AdNonceManager";

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile NonceManager instance;
    private static final String FALLBACK_TOKEN = "-2";
    /**
     * Unbounded FIFO filled by the network callback and drained by token takers on worker threads.
     */
    private final LinkedBlockingQueue<AdItem> nonces =
            new LinkedBlockingQueue<AdItem>();
    /**
     * Incremented when a taker finds no usable token, reduced by each batch size and each timeout;
     * a positive value after a batch triggers a larger fetch.
     */
    private final AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * True while a request is in flight; cleared on success or failure so requestNonces can run
     * again.
     */
    private final AtomicBoolean fetching = new AtomicBoolean(false);

    private NonceManager() {
    }

    /**
     * 获取匹配这个请求的一次性验证码。获取的验证码已分配给该广告请求，不能再次使用。如果没有验证码，返回占位符“-2”，
     * 所以该请求可以进行。
     */
    @WorkerThread private String takeToken() {
        // Always uses the queue and never returns null: a timeout or empty queue yields "-2".
        String token = this.takeNonce(false);
        if (!TextUtils.isEmpty(token)) {
            token = decodeToken(token);
        } else {
            token = "-2";
        }
        return token;
    }

    private void prefetch() {
        // A count of 0 sends the request without a count parameter.
        requestNonces(0);
    }

    /**
     * A token carried on the ad is removed and used first; if that list is non-empty but the
     * removed token is empty, the result is null with no fallback to the queue. Only an empty list
     * with click tokens enabled waits on the queue, using the 1500 ms wait when mayForClick.
     */
    @WorkerThread private String takeClickToken(AdSDKAdapterModel ad, boolean mayForClick) {
        if (ad == null) {
            return null;
        } else {
            String token;
            if (!AdCommonUtils.isCollectionEmpty(ad.getClickTokens())) {
                token = ad.getClickTokens().remove(0);
                if (!TextUtils.isEmpty(token)) {
                    token = decodeToken(token);
                    return token;
                }
            } else if (ad.isClickTokenEnable()) {
                token = this.takeNonce(mayForClick);
                if (!TextUtils.isEmpty(token)) {
                    token = decodeToken(token);
                } else {
                    token = "-2";
                }
                return token;
            }
            return null;
        }
    }

    /**
     * Same order as takeClickToken but for show tokens, always with the 10000 ms queue wait;
     * returns null when the ad has no show tokens and show tokens are disabled.
     */
    @WorkerThread public final String takeShowToken(AdSDKAdapterModel ad) {

        if (ad == null) return null;

        String token;

        if (!AdCommonUtils.isCollectionEmpty(ad.getShowTokens())) {
            token = ad.getShowTokens().remove(0);
            if (!TextUtils.isEmpty(token)) {
                token = decodeToken(token);
                return token;
            }
        } else if (ad.isShowTokenEnable()) {
            token = this.takeNonce(false);
            if (!TextUtils.isEmpty(token)) {
                token = decodeToken(token);
            } else {
                token = "-2";
            }

            return token;
        }
        return null;
    }

    /**
     * Static and synchronized, so all decodes share the class lock. Null or empty input is
     * returned as is, and if handleToken throws, the stack trace is printed and the undecoded
     * token is returned.
     */
    synchronized static String decodeToken(String token) {
        String tmpToken = token;
        if (!TextUtils.isEmpty(token)) {
            try {
                tmpToken = ImportSDKHelper.handleToken(token);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return tmpToken;
    }

    /**
     * A call made while a fetch is in flight is dropped along with its count; storeNonces issues
     * the follow-up for outstanding demand.
     */
    private synchronized void requestNonces(int count) {

        if (this.fetching.get()) return;

        this.fetching.set(true);

        Map<String, String> params = null;
        // A count of 0 or less leaves params null, so no count is sent.
        if (count > 0) {
            params = new HashMap<>();
            params.put("count", String.valueOf(count));
        }

        ResponseCallback callback = new ResponseCallback<List<AdItem>>() {
            @Override public void onSuccess(@Nullable List<AdItem> response) {

                storeNonces(response);
            }

            private void storeNonces(@Nullable List<AdItem> response) {

                // Cleared first so the follow-up requestNonces below is not dropped by the
                // fetching check.
                fetching.set(false);

                if (!AdCommonUtils.isCollectionEmpty(response)) {
                    int count = response.size();
                    for (AdItem item : response) {
                        // 已过期的验证码在本地重新设为30分钟后过期
                        if (item.expireTime - System.currentTimeMillis() < 0) {
                            // Example: an item that expired 5 s ago gets an expiry of now +
                            // 1800000 ms.
                            item.expireTime = 30 * 60 * 1000 + System.currentTimeMillis();
                        }
                    }
                    // Example: 3 waiting takers and 5 items leave pendingRequests at -2, so no
                    // follow-up; 5 waiting and 2 items leave 3, and 6 are requested.
                    pendingRequests.getAndAdd(-count);
                    nonces.addAll(response);
                    if (pendingRequests.get() > 0) {
                        requestNonces(pendingRequests.get() * 2);
                    }
                }
            }

            // Only clears the flag; waiting takers keep blocking until their own timeout.
            @Override public void onFailure(int code, String description) {

                fetching.set(false);
            }
        };

        AdRequestManager.requestNonces((HashMap<String, String>) params, callback);
    }

    /**
     * Outside debug mode, a main-thread call returns null instead of blocking whenever no
     * unexpired token is queued.
     */
    @Nullable @WorkerThread final String takeNonce(boolean mayForClick) {
        // 调试模式下检查是不是在子线程，在主线程就抛异常
        if (XmAdSdk.getInstance().isDebug() &&
                Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("不应该在主线程的");
        }
        // 主线程且没有缓存的验证码时直接返回 null，避免阻塞
        if (Looper.getMainLooper() == Looper.myLooper() &&
                nonces.size() == 0) { return null; }
        try {
            // 丢弃已过期的验证码
            AdItem item = nonces.peek();
            while (item != null && item.expireTime - System.currentTimeMillis() < 0) {
                nonces.poll();
                item = nonces.peek();
            }

            // 没有可用的验证码时发起请求
            if (item == null && Looper.getMainLooper() == Looper.myLooper()) { return null; }
            // Records one waiting taker before fetching so the batch handler sees the demand even
            // if this fetch is dropped as already running.
            if (item == null) {
                this.pendingRequests.getAndIncrement();
                this.requestNonces(0);
            }

            // Returns at once when an item is queued, otherwise blocks up to 1500 ms for clicks or
            // 10000 ms.
            item = nonces.poll(mayForClick ? 1500 : 10000, TimeUnit.MILLISECONDS);

            if (item != null) { return item.nonce; }
            // On timeout the taker withdraws its demand so later batches do not request for it.
            this.pendingRequests.getAndAdd(-1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     */
    public static NonceManager getInstance() {
        if (instance == null) {
            synchronized (NonceManager.class) {
                if (instance == null) {
                    instance = new NonceManager();
                }
            }
        }
        return instance;
    }
}
