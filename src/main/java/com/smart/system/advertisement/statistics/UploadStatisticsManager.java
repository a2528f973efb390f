/*
 * Decides when stored statistics get uploaded by listening to two network sources and applying a
 * chain of gates before calling StatisticsAgent.uploadAllLog. init registers this object with
 * NetworkMonitor2 and NetworkMonitor once and saves a non-empty appId. A connection reported by
 * either source runs uploadIfNeeded. That method requires Wi-Fi, then at least
 * AdConfigParser.logInterval since the last report, then either enough stored rows or more than a
 * day elapsed. After triggering the upload, it records the new report time.
 */
package com.smart.system.advertisement.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.core.network.NetworkListener;
import com.smart.system.advertisement.core.network.NetworkMonitor;
import com.smart.system.advertisement.core.network.NetworkMonitor2;
import com.smart.system.advertisement.core.store.ConfigTimeStore;
import com.smart.system.advertisement.util.net.NetworkUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.statistics.db.CommonStatisticDao;

public final class UploadStatisticsManager implements NetworkMonitor.OnNetworkChangeListener, NetworkListener {
    private static volatile UploadStatisticsManager instance;
    private Context appContext;
    /**
     * Set on the first init, so later calls return true without registering the listeners again.
     */
    private boolean initialized = false;

    /**
     * Keeping only the application context means this singleton does not hold on to the caller's
     * context.
     */
    private UploadStatisticsManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static UploadStatisticsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadStatisticsManager.class) {
                if (instance == null) {
                    instance = new UploadStatisticsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置app id
     *
     * @param appId
     */
    public void setAppId(String appId) {
        ScreenUtils.saveAppId(appId);
    }

    /**
     * 初始化
     */
    public boolean init(String appId) {
        if (initialized) {
            return true;
        }
        initialized = true;
        NetworkMonitor2.getInstance().register(UploadStatisticsManager.this);
        NetworkMonitor.getInstance(appContext).start();
        NetworkMonitor.getInstance(appContext).addListener(UploadStatisticsManager.this);
        if (!TextUtils.isEmpty(appId)) {
            setAppId(appId);
        }
        return true;
    }

    @Override
    public void onNetworkChanged(Context context, boolean isConnected) {
        AdLog.debug("UploadStatisticsManager", "network state change -> " + isConnected);
        if (isConnected) {
            uploadIfNeeded();
        }
    }

    public void uploadIfNeeded() {
        boolean currentWifi = NetworkUtils.isWifi(appContext);
        if (currentWifi == false) {
            // 不是wifi下，不上报
            return;
        }

        long currentTime = System.currentTimeMillis();
        long lastReportTime = ConfigTimeStore.getInstance(appContext.getApplicationContext()).getLastReportTime();
        // abs makes a last report time later than now count by its distance, so a clock moved
        // backwards does not block uploads indefinitely.
        long intervalTime = Math.abs(currentTime - lastReportTime);

        boolean logIntervalArrived = intervalTime >= AdConfigParser.logInterval;
        if (!logIntervalArrived) {
            // 距上次上报未到间隔，不上报
            return;
        }

        long totalLogLength = CommonStatisticDao.getInstance(appContext).count();
        // Uploads when the row count is above logCountThreshold, or when more than 24 hours (86400000 ms)
        // have passed since the last report, as long as the logInterval gate above has passed
        // too.
        boolean lengthArrived = totalLogLength > AdConfigParser.logCountThreshold;
        boolean forceArrived = intervalTime > AdConfigParser.oneDayMillis;

        if (!lengthArrived && !forceArrived) {
            return;
        }

        // uploadAllLog only posts a message, so the time below is saved when the upload is queued,
        // not when it finishes or succeeds.
        StatisticsAgent.uploadAllLog(appContext);

        ConfigTimeStore.getInstance(appContext.getApplicationContext()).setLastReportTime(System.currentTimeMillis());
    }

    @Override
    public void onNetworkStateChanged(int state) {
        // Only state 1 triggers a check. Every other state is ignored.
        if (state == 1) {
            uploadIfNeeded();
        }
    }
}
