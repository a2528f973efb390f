/*
 * Starts a translucent activity and gives it to a caller's callback once it is created. init
 * stores the callback, registers the singleton for activity lifecycle events, and launches the
 * activity. onActivityCreated takes the first activity created while a callback is pending. It
 * keeps a weak reference, calls the callback once, and unregisters. closeTranslucentActivity later
 * finishes that activity.
 */
package com.ximalaya.ting.android.adsdk.click;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.helper.AdActivityLauncher;

import java.lang.ref.WeakReference;

/**
 * 启动一个透明Activity, 在其创建时把它交给调用方使用
 */
public final class TranslucentActivityManager implements Application.ActivityLifecycleCallbacks {
    /**
     * The holder class is initialised on the first getInstance call, which creates the singleton
     * lazily through JVM class initialisation.
     */
    private static final class InstanceHolder {
        private static final TranslucentActivityManager INSTANCE = new TranslucentActivityManager();

        private InstanceHolder() {
        }
    }

    /**
     * Held weakly so the manager does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;
    private ActivityReadyCallback readyCallback;

    private TranslucentActivityManager() {
    }

    public static TranslucentActivityManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The context's application context must be an Application because of the casts. Unregistering
     * before registering keeps repeated init calls from registering twice. A later init replaces
     * any callback still pending.
     */
    public void init(final Context context, @NonNull final ActivityReadyCallback callback) {
        readyCallback = callback;
        final Context appContext = context.getApplicationContext();
        ((Application) appContext).unregisterActivityLifecycleCallbacks(this);
        ((Application) appContext).registerActivityLifecycleCallbacks(this);
        AdCommonUtils.startActivitySafely(appContext,
                AdActivityLauncher.createTranslucentActivityIntent(appContext, "TranslucentActivity"));
    }

    public void closeTranslucentActivity() {
        // Does nothing if no activity was delivered, the reference was already cleared, or the
        // activity has been collected.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finish();
            activityRef.clear();
            activityRef = null;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (readyCallback != null && activity != null) {
            activityRef = new WeakReference<>(activity);
            readyCallback.onActivityReady(activity);
            // The callback is cleared and the listener unregistered, so only one activity is ever
            // handed over per init.
            readyCallback = null;
            ((Application) (activity.getApplicationContext())).unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    public interface ActivityReadyCallback {
        void onActivityReady(Activity activity);
    }
}
