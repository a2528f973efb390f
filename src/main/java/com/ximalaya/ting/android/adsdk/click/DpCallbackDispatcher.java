/*
 * Fans out deep-link (DP) callback results to listeners kept in a copy-on-write list, with one
 * shared instance reached through SingletonHolder. Dispatch walks a snapshot of the list, so
 * listeners added during a dispatch do not receive the current result.
 */
package com.ximalaya.ting.android.adsdk.click;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.external.IDpCallbackListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DpCallbackDispatcher {

    /**
     * Public and non-final, so outside code can replace it; addListener recreates the list if it
     * has been set to null.
     */
    public List<IDpCallbackListener> callbackListeners = new CopyOnWriteArrayList<>();

    private DpCallbackDispatcher() {
    }

    private static DpCallbackDispatcher getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 派发 DP 回调结果
     */
    public final void dispatchDpCallback(BaseAdSDKAdapterModel model, boolean success) {
        for (IDpCallbackListener callbackListener : callbackListeners) {
            if (callbackListener != null) {
                callbackListener.onDpCallback(model, success);
            }
        }
    }

    /**
     * Adds a listener only if an equal one is not already registered, so duplicates are never
     * called twice.
     */
    private void addListener(IDpCallbackListener listener) {
        if (this.callbackListeners == null) {
            this.callbackListeners = new CopyOnWriteArrayList<>();
        }
        if (!callbackListeners.contains(listener)) {
            callbackListeners.add(listener);
        }
    }

    public static final class SingletonHolder {
        private SingletonHolder() {
        }

        /**
         * Built eagerly when SingletonHolder is first loaded.
         */
        private static DpCallbackDispatcher INSTANCE = new DpCallbackDispatcher();

        public static DpCallbackDispatcher getInstance() {
            return INSTANCE;
        }
    }
}
