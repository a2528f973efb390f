/*
 * Keeps one process-wide receiver for connectivity-change broadcasts and passes network-kind
 * changes to the registered NetStateListener objects. Callers register it with a Context through
 * register and then add listeners. On each broadcast it re-reads the kind through
 * NetworkType.refreshNetworkKind. Only when that kind differs from the last one seen does it call
 * onNetworkInvalid for the invalid kind, or onNetworkChanged for any other kind. The listener list
 * and the last kind live on the single instance held by SingletonHolder, so every static method
 * works on that same state.
 */
package com.ximalaya.ting.android.adsdk.base.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ximalaya.ting.android.adsdk.base.util.NetworkType;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络变化
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    /**
     * Listeners are called in the order they were added.
     */
    private List<NetStateListener> listeners = new ArrayList<>();
    /**
     * Last kind dispatched; it starts null, so the first broadcast that yields a non-null kind
     * always notifies listeners.
     */
    private NetworkType.NetworkKind currentNetworkType;

    public static NetStateChangeReceiver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A registration failure is only caught and printed, so the caller gets no signal and the
     * listeners then never fire.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        try {
            context.registerReceiver(SingletonHolder.INSTANCE, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void unregister(Context context) {
        context.unregisterReceiver(SingletonHolder.INSTANCE);
    }

    /**
     * Duplicates are found with equals through contains, so adding the same listener twice leaves
     * one entry and one callback per change.
     */
    public static void addListener(NetStateListener listener) {
        if (!SingletonHolder.INSTANCE.listeners.contains(listener)) {
            SingletonHolder.INSTANCE.listeners.add(listener);
        }
    }

    private static void removeListener(NetStateListener listener) {
        if (null == listener) {
            return;
        }
        if (null == SingletonHolder.INSTANCE.listeners) {
            return;
        }
        SingletonHolder.INSTANCE.listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            NetworkType.NetworkKind networkType  = NetworkType.refreshNetworkKind(context);
            /** 网络类型发生变化时触发回调 */
            if (currentNetworkType != networkType ) {
                currentNetworkType = networkType;
                if(networkType == NetworkType.NetworkKind.NETWORKTYPE_INVALID) {
                    for (NetStateListener netStateLisenter : listeners) {
                        netStateLisenter.onNetworkInvalid();
                    }
                } else {
                  for (NetStateListener netStateListener : listeners) {
                            netStateListener.onNetworkChanged(networkType);
                        }
                    }
                }
            }

    }

    /**
     * 更改网络状态地方，调用该方法更新
     *
     * @param networkType 新的网络类型
     */
    private void dispatchNetworkType(NetworkType.NetworkKind networkType) {
        if (currentNetworkType == networkType) {
            return;
        }

        currentNetworkType = networkType;
        if(networkType == NetworkType.NetworkKind.NETWORKTYPE_INVALID) {
            for (NetStateListener netStateListener : listeners) {
                netStateListener.onNetworkInvalid();
            }
        } else {
            for (NetStateListener netStateListener : listeners) {
                netStateListener.onNetworkChanged(networkType);
            }
        }

    }

    /**
     * Holder
     */
    static final class SingletonHolder {
        /**
         * Created once, when a static method first touches SingletonHolder, under the JVM's
         * class-initialisation rules.
         */
        private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();

        private SingletonHolder() {
        }
    }

}
