/*
 * Tracks the app's activities and whether any of them is visible, using lifecycle callbacks once
 * it is registered on an Application. Created and resumed activities move to the end of an ordered
 * list and destroyed ones are removed. getTopActivity reads that list from the end and falls back
 * to reflection on ActivityThread when no usable entry remains. A started-activity counter,
 * corrected for configuration changes, drives the foreground flag, and listeners hear of the first
 * resume after background and of each stop that leaves the count at zero or below.
 */
package com.ximalaya.ting.android.xmutil.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    // 存放所有Activity
    final LinkedList<Activity> activities = new LinkedList<>();
    // 监听前后台回调
    final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount = 0;
    /**
     * Goes negative when an activity stops for a configuration change, so the next start repays it
     * instead of counting as a new start.
     */
    private int changingConfigCount = 0;
    private boolean inBackground = true;

    /**
     * Reads ActivityThread.mActivityList by reflection and returns the activity of the first
     * record whose paused flag is false; any failure along the way, such as a missing field or a
     * wrong cast, is swallowed and yields null.
     */
    private Activity findActivityReflectively() {
        Class atClass;
        Object atObj;
        try {
            atClass = Class.forName("android.app.ActivityThread");
            atObj = atClass.getMethod("currentActivityThread").invoke(null);
            Field mActivityListField = atClass.getDeclaredField("mActivityList");
            mActivityListField.setAccessible(true);

            Map<Object, Object> map = (Map<Object, Object>) mActivityListField.get(atObj);
            if (map != null) {
                for (Object record : map.values()) {
                    Class atrClass = record.getClass();
                    Field pausedField = atrClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(record)) {
                        Field activityField = atrClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(record);
                    }
                }
            }
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * Scans from the newest entry down and returns the first one that is non-null, not finishing
     * and, on API 17 and later, not destroyed; e.g. for [A, B] with B finishing, A is returned.
     */
    public Activity getTopActivity() {
        if (!activities.isEmpty()) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity == null) continue;
                if (activity.isFinishing()) continue;
                if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) continue;
                return activity;
            }
        }
        // 列表中没有可用的Activity时，通过反射从 ActivityThread 查找未暂停的Activity
        Activity reflectionActivity = findActivityReflectively();
        if (reflectionActivity != null) {
            moveToTop(reflectionActivity);
        }
        return reflectionActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!inBackground) moveToTop(activity);
        // Rotation example: the old instance stops and changingConfigCount goes to -1 with
        // startedCount untouched, then the new instance starts and brings it back to 0, so
        // startedCount never reaches zero and no background event fires.
        if (changingConfigCount < 0) {
            ++changingConfigCount;
        } else {
            ++startedCount;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
        if (inBackground) {
            inBackground = false;
            notifyListeners(true, activity.getIntent());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            --changingConfigCount;
        } else {
            // Only activities the list still holds are counted down.
            if (activities.contains(activity)) {
                --startedCount;
            }
            if (startedCount <= 0) {
                inBackground = true;
                notifyListeners(false, activity.getIntent());
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }


    //监听App前后台切换
    void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }


    private void notifyListeners(boolean foreground, Intent intent) {
        if (listeners.isEmpty()) {
            return;
        }
        for (ForegroundListener listener : listeners) {
            if (listener == null) {
                return;
            }
            if (foreground) {
                listener.onForeground(intent);
            } else {
                listener.onBackground(intent);
            }
        }
    }


    /**
     * Keeps each activity at most once with the newest at the end; e.g. [A, B, C] with A becomes
     * [B, C, A], and an untracked D is appended.
     */
    private void moveToTop(Activity activity) {
        if (activities.contains(activity)) {
            if (!activities.getLast().equals(activity)) {
                activities.remove(activity);
                activities.addLast(activity);
            }
        } else {
            activities.addLast(activity);
        }
    }
}
