/*
 * Base for native abilities that JavaScript can call on a hybrid page. execute registers the
 * ability as a listener on the host page and queues the callback under that host in a weak map.
 * When the page asks, cancelCallbacks disables every queued callback, so later invoke calls do
 * nothing, while removeCallbacks only forgets them. Subclasses must call super in these methods to
 * keep that bookkeeping.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageListener;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.ResponseMarker;

import java.util.LinkedList;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * js调用接口 抽象实现.
 */

public abstract class JsAbility extends HybridPageListener.Adapter implements ResponseMarker {

    /**
     * js接口回调.
     */
    public static abstract class Callback {

        /**
         * Package-visible and only ever switched off; once disabled, a callback stays silent for
         * good.
         */
        boolean enabled = true;

        private boolean isEnabled() {
            return enabled;
        }

        private void disable() {
            this.enabled = false;
        }

        public final void invoke(NativeResponse2 r) {
            // After cancelCallbacks, a late result from a still-running ability is dropped here
            // instead of reaching the page.
            if (enabled)
                onResult(r);
        }

        protected abstract void onResult(NativeResponse2 r);
    }

    /**
     * Hosts are weak keys, so a page that is otherwise unreachable loses its callback list without
     * any explicit removal.
     */
    private WeakHashMap<HybridPageHost, LinkedList<Callback>> callbacks = new WeakHashMap<>();

    @Deprecated
    private static NativeResponse2 failure() {
        return NativeResponse2.failResponse();
    }

    private static boolean isAllowed() {
        return true;
    }

    @CallSuper
    public void execute(HybridPageHost host, JSONObject args, Callback callback, String entryUrl) {
        // 注册监听
        host.addListener(this);

        // Lists are created per host on demand; the same callback object may be queued more than
        // once.
        LinkedList<Callback> callbackList = callbacks.get(host);
        if (callbackList == null) {
            callbackList = new LinkedList<>();
            callbacks.put(host, callbackList);
        }
        callbackList.add(callback);
    }

    @Override
    @CallSuper
    public void cancelCallbacks(HybridPageHost host) {
        // The list is removed before its callbacks are disabled, so a later execute for this host
        // starts a fresh list.
        LinkedList<Callback> callbackList = callbacks.remove(host);
        if (callbackList != null && callbackList.size() > 0) {
            for (Callback cb : callbackList) {
                if (cb != null) {
                    cb.disable();
                }
            }
        }
    }

    @Override
    @CallSuper
    public void removeCallbacks(HybridPageHost host) {
        // Unlike cancelCallbacks, callbacks removed here stay enabled and can still deliver
        // results.
        callbacks.remove(host);
    }
}
