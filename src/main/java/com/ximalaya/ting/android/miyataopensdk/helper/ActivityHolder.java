/*
 * Holds weak references only, so tracked activities can still be garbage-collected. register
 * appends an activity to a list and makes it the top; unregister removes it and any cleared
 * entries, and if it was the top, picks the newest live, non-finishing entry. track and
 * setActivity only move the top, without adding to the list. getTopActivity falls back to the main
 * activity when the top one is gone.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the SDK's activities: the latest one created or resumed is the top one.
 */
public class ActivityHolder {
    /**
     * Registered activities in registration order, newest last.
     */
    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();
    private static WeakReference<Activity> top;
    private static WeakReference<MainActivity> main;

    public static void setActivity(MainActivity activity) {
        main = new WeakReference<>(activity);
        track(activity);
    }

    public static void track(BaseFragmentActivity activity) {
        top = new WeakReference<>(activity);
    }

    public static void register(BaseFragmentActivity2 activity) {
        ACTIVITIES.add(new WeakReference<>(activity));
        top = new WeakReference<>(activity);
    }

    public static void unregister(BaseFragmentActivity2 activity) {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity a = ACTIVITIES.get(i).get();
            // Walking backwards keeps remove(i) from shifting entries not yet visited; cleared
            // references are dropped in the same pass.
            if (a == null || a == activity) {
                ACTIVITIES.remove(i);
            }
        }
        if (top != null && top.get() == activity) {
            top = null;
            // The loop stops at the first match from the end, so the most recently registered live
            // activity wins. If none qualifies, top stays null.
            for (int i = ACTIVITIES.size() - 1; i >= 0 && top == null; i--) {
                Activity a = ACTIVITIES.get(i).get();
                if (a != null && !a.isFinishing()) {
                    top = new WeakReference<>(a);
                }
            }
        }
    }

    public static Activity getTopActivity() {
        Activity a = top == null ? null : top.get();
        if (a == null && main != null) {
            a = main.get();
        }
        return a;
    }

    public static Activity getCurrentActivity() {
        return getTopActivity();
    }

    public static Activity getResumedActivity() {
        return getTopActivity();
    }

    public static Context getContext() {
        Activity a = getTopActivity();
        // Falls back to the application context when no activity is held.
        return a != null ? a : getAppContext();
    }

    public static Context getAppContext() {
        return XmUISdk.getInstance().getAppContext();
    }
}
