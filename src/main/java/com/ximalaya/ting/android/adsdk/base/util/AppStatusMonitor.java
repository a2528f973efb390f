/*
 * Counts started activities through the Android activity lifecycle callbacks and tells registered
 * listeners when the app as a whole moves to the foreground or the background. onActivityStarted
 * checks for the foreground transition before incrementing the count, and onActivityStopped
 * decrements first and then checks for the background transition, so the count reaching zero marks
 * the edge. AdCommonUtils.isAppForeground must agree before any listener is called. The other
 * lifecycle callbacks do nothing.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.bridge.AppStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppStatusMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * A copy-on-write list lets a listener add or remove listeners while being notified, because
     * each loop walks a snapshot.
     */
    public final List<AppStatusListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Activities started and not yet stopped; zero or less means none is visible.
     */
    private int startedActivityCount = 0;

    public void removeListener(AppStatusListener appStatusListener) {
        if (appStatusListener != null) {
            this.listeners.remove(appStatusListener);
        }
    }

    public void addListener(AppStatusListener appStatusListener) {
        // The contains check keeps each listener in the list once, so it gets one call per
        // transition.
        if (appStatusListener != null && !this.listeners.contains(appStatusListener)) {
            this.listeners.add(appStatusListener);
        }
    }

    @TargetApi(14)
    private int getStartedActivityCount() {
        return this.startedActivityCount;
    }

    @Override
    public final void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public final void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public final void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(@NonNull Activity activity) {
        // When A starts B, B starts before A stops, so the count goes 1 to 2 to 1 and no one is
        // notified; only the first start from 0 notifies.
        if (this.startedActivityCount <= 0 && AdCommonUtils.isAppForeground(activity)) {
            for (AppStatusListener appStatusListener : this.listeners) {
                if (appStatusListener != null) {
                    appStatusListener.onAppGoToForeground(activity);
                }
            }
        }
        this.startedActivityCount++;
    }

    @Override
    public final void onActivityStopped(@NonNull Activity activity) {
        // The decrement comes before the check so that stopping the last activity sees 0.
        this.startedActivityCount--;
        if (this.startedActivityCount <= 0 && !AdCommonUtils.isAppForeground(activity)) {
            for (AppStatusListener appStatusListener : this.listeners) {
                if (appStatusListener != null) {
                    appStatusListener.onAppGoToBackground(activity);
                }
            }
        }
    }
}
