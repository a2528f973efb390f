/*
 * Starts the process-wide services in a fixed order and counts started activities to notice when
 * the user returns from the background. onCreate stores the singleton and hooks the lifecycle
 * tracker. It then starts the ad library, analytics tagged with the manifest channel, and the
 * reader SDK. The config saved by an earlier run is applied before a fresh one is requested, so
 * settings exist even when the fetch fails. ForegroundTracker alone reads and writes
 * startedActivities and wentToBackground, and it calls the foreground listeners from the activity
 * lifecycle callbacks on the main thread.
 */
package com.smart.app.jijia.novel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.net.network.InternetManager;
import com.smart.app.jijia.novel.net.network.NetException;
import com.smart.app.jijia.novel.network.NetworkChangeManager;
import com.smart.app.jijia.novel.util.DeviceInfo;
import com.smart.system.advertisement.JJAdManager;
import com.tendcloud.tenddata.TCAgent;

import reader.core.DefaultReaderSdk;
import reader.core.ReaderSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The novel app: starts the ad library, analytics and the reader SDK, applies the stored config and fetches a new
 * one once it has expired, watches the network, and tells listeners when the user comes back to
 * the app.
 */
public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Null until onCreate has run.
     */
    private static MyApplication instance;

    /**
     * A CopyOnWriteArrayList lets a listener be added while onActivityStarted is iterating; no
     * listener is ever removed.
     */
    private final List<ForegroundListener> foregroundListeners = new CopyOnWriteArrayList<>();
    /**
     * Number of activities between onStart and onStop; 0 means none is visible.
     */
    private int startedActivities;
    /**
     * Set only when the count falls to 0, so the very first activity start after launch does not
     * fire onBackToApp.
     */
    private boolean wentToBackground;

    public interface ForegroundListener {
        void onBackToApp();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addForegroundListener(ForegroundListener listener) {
        foregroundListeners.add(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered before the rest of setup so that no activity start is missed.
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        JJAdManager.getInstance().init(this, false, false, "");
        TCAgent.init(this, getPackageName(), DeviceInfo.getChannel(this));
        ReaderSdk.install(new DefaultReaderSdk(), this);
        // Applies the config stored by an earlier run; with nothing stored, null is passed on.
        ConfigDataHelper.parseConfig(this, PreferenceUtil.getString("jj_novel_config_data", null));
        // A failed fetch is only logged, so startup carries on with the stored config.
        try {
            InternetManager.getInstance(this).fetchConfigIfExpired();
        } catch (NetException e) {
            DebugLogUtil.warn(TAG, e);
        }
        NetworkChangeManager.getInstance().register(this);
    }

    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment compares the old value. For example, stopping A moves the count
            // 1→0 and sets the flag, and starting A moves it 0→1, which notifies every listener
            // once and clears the flag.
            if (startedActivities++ == 0 && wentToBackground) {
                wentToBackground = false;
                for (ForegroundListener listener : foregroundListeners) listener.onBackToApp();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedActivities == 0) wentToBackground = true;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
