/*
 * Keeps one process-wide instance that starts background requests for the ad config, both when
 * callers invoke requestConfig and, after register, whenever the network monitor reports a
 * connection. setNeedRequest must be called with true first, because the flag starts false and
 * requestConfig returns at once while it is false. Each request runs on TaskExecutor and goes
 * ahead only if the device is online and more than AdConfigParser.requestInterval ms have passed
 * since the stored last request time.
 */
package com.smart.system.advertisement.config;

import android.content.Context;

import com.smart.system.advertisement.core.network.NetworkListener;
import com.smart.system.advertisement.core.network.NetworkMonitor2;
import com.smart.system.advertisement.core.request.AdConfigException;
import com.smart.system.advertisement.core.request.AdConfigLoader;
import com.smart.system.advertisement.core.store.ConfigTimeStore;
import com.smart.system.advertisement.core.task.BackgroundTask;
import com.smart.system.advertisement.core.task.TaskExecutor;
import com.smart.system.advertisement.util.net.NetworkUtils;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

public final class AdConfigRequester implements NetworkListener {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AdConfigRequester instance;

    private boolean needRequest;

    private AdConfigRequester() {

    }

    private boolean isRequestAllowed(Context context){
        boolean isOnline = NetworkUtils.isNetworkAvailable(context);
        long last = ConfigTimeStore.getInstance(context.getApplicationContext()).getLastRequestTime();
        // Example: with the default 900,000 ms interval and a last request 600,000 ms ago this is
        // false; with an interval of 0, any positive elapsed time passes.
        boolean suitTime = (System.currentTimeMillis() - last) > AdConfigParser.requestInterval;
        AdLog.debug("RequestConfig", "isAccess --> suitTime = " + suitTime);
        return isOnline && suitTime;
    }
    
    public static AdConfigRequester getInstance() {
        if (instance == null) {
            synchronized (AdConfigRequester.class) {
                if (instance == null) {
                    instance = new AdConfigRequester();
                }
            }
        }
        return instance;
    }

    /**
     * 注册网络变化监听器
     */
    public void register() {
        NetworkMonitor2.getInstance().register(this);
    }

    /**
     * 设置是否需要发起广告配置请求，默认false，故第一次调用需要先设置
     * @param needRequest true发起请求，false不请求
     */
    public void setNeedRequest(boolean needRequest) {
        this.needRequest = needRequest;
    }

    /**
     * 请求广告配置
     * @param context context
     */
    public void requestConfig(final Context context){
        AdLog.debug("RequestConfig", "needRequest-> " + needRequest);
        if(!needRequest){
            return;
        }
        TaskExecutor.getInstance().execute(new BackgroundTask("request_ad_config") {
            @Override
            protected void runTask() {
                // Checked on the background thread, so connectivity and timing are evaluated when
                // the task runs rather than when it was queued.
                if(isRequestAllowed(context)){
                    try {
                        AdConfigLoader.getInstance(context).load();
                        // Runs only after load returns; an AdConfigException from load skips the
                        // report as well.
                        AdReporter.report(context);//请求广告配置的时候一并上报广告数据
                    } catch (AdConfigException e) {
                        AdLog.error("RequestConfig", "request ad config error.");
                    }
                }
            }
        });
    }

    /**
     * 网络变化监听
     * @param context context
     * @param isConnected 是否连接网络
     */
    @Override
    public void onNetworkStateChanged(Context context, boolean isConnected) {
        AdLog.debug("RequestConfig", "network state change -> " + isConnected);
        // Disconnects are ignored; a reconnect still has to pass the needRequest and interval
        // checks.
        if(!isConnected){
            return;
        }

        requestConfig(context);
    }
}
