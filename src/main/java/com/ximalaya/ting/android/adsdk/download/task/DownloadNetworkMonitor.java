/*
 * Tracks the latest network kind reported by NetStateChangeReceiver and turns each valid change
 * into a wifi or not-wifi boolean for one WifiChangeListener. A lost network only records
 * NETWORKTYPE_INVALID and does not notify. scheduleRetry replays the last recorded state to the
 * listener on the UI thread after two seconds and returns the next retry count. The singleton is
 * reached through InstanceHolder.
 */
package com.ximalaya.ting.android.adsdk.download.task;

import android.content.Context;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.base.util.net.NetStateChangeReceiver;
import com.ximalaya.ting.android.adsdk.base.util.net.NetStateListener;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;

public final class DownloadNetworkMonitor implements NetStateListener {

    /**
     * Null until the first callback; in that case listeners are told isWifi is false.
     */
    NetworkType.NetworkKind networkType;
    WifiChangeListener listener;

    static final class InstanceHolder {
        static DownloadNetworkMonitor instance = new DownloadNetworkMonitor();

        private InstanceHolder() {
        }
    }

    private DownloadNetworkMonitor() {
    }

    static DownloadNetworkMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private static WifiChangeListener  getListener(DownloadNetworkMonitor monitor){
        return monitor.listener;
    }

    private static NetworkType.NetworkKind getNetworkType(DownloadNetworkMonitor monitor) {
        return monitor.networkType;
    }
    /**
     * Replaces the listener without touching receiver registration, unlike register.
     */
    void setListener(WifiChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 注册网络监听
     */
    private void register(Context context,WifiChangeListener listener) {
        // A null context skips registration entirely, and the listener stays unchanged.
        if (context != null) {
            try {
                NetStateChangeReceiver.getInstance();
                NetStateChangeReceiver.register(context);
                NetStateChangeReceiver.getInstance();
                // Adds this monitor as a listener after registering the receiver, so
                // onNetworkChanged and onNetworkInvalid start arriving.
                NetStateChangeReceiver.addListener(this);
                this.listener = listener;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public final void onNetworkInvalid() {
        // Records the loss but does not notify, so the listener keeps its last wifi state until a
        // valid network returns.
        networkType = NetworkType.NetworkKind.NETWORKTYPE_INVALID;
        Logger2.writeToFile("XmDownloadTaskManager -- onNetDisconnected -- 断网了"
                + "" + "  - lastNetWorkType = ");
    }

    @Override
    public final void onNetworkChanged(NetworkType.NetworkKind networkType) {
        this.networkType = networkType;
        Logger2.writeToFile("XmDownloadTaskManager -- onNetConnected -- 联网了2" + "  - networkType= " + networkType);
        // Only valid kinds reach the listener; e.g. NETWORKTYPE_WIFI gives true and any other
        // valid kind gives false.
        if (networkType != NetworkType.NetworkKind.NETWORKTYPE_INVALID) {
            if (listener != null) {
                listener.onWifiStateChanged(
                        (networkType == NetworkType.NetworkKind.NETWORKTYPE_WIFI)
                );
            }
        }
    }

    /**
     * The count is not capped; e.g. passing 2 schedules one replay and returns 3.
     */
    int scheduleRetry(int retryCount) {
        Logger2.writeToFile("XmDownloadTaskManager -- 下载失败 重试" + " -- retryCount = " + retryCount);
        TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public final void run() {
                // Both listener and networkType are read when the runnable runs, two seconds after
                // scheduling, not when it was scheduled.
                if (listener != null)
                    listener.onWifiStateChanged(
                            (networkType == NetworkType.NetworkKind.NETWORKTYPE_WIFI)
                    );
            }
        }, 2000);
        return retryCount + 1;
    }

    public interface WifiChangeListener {
        void onWifiStateChanged(boolean isWifi);
    }


}
