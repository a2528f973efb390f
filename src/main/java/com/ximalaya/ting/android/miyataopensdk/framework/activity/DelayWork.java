/*
 * Calls an ActivityHost's close() a little later on the UI thread by posting itself to the
 * activity's decor view. start() posts once; if the host reported itself alive, the first run
 * reposts and the second run calls close(), so close() comes after two passes through the queue.
 * stop() removes the pending post and sets stopped, which also makes a run already queued do
 * nothing.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.activity;

import android.app.Activity;

import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.ActivityHost;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;

import java.lang.ref.WeakReference;

public class DelayWork implements Runnable {
    public static final String TAG = DelayWork.class.getSimpleName();
    /**
     * Held weakly so a queued post does not keep the host from being collected; once it has been,
     * getTarget returns null and run does nothing.
     */
    private WeakReference<ActivityHost> activityHost = null;
    private boolean repostPending;
    private boolean stopped;

    private DelayWork() {

    }

    public DelayWork(ActivityHost target) {
        activityHost = new WeakReference<>(target);
    }

    public ActivityHost getTarget() {
        WeakReference<ActivityHost> activityHost = this.activityHost;
        return activityHost != null ? activityHost.get() : null;
    }

    public void start() {
        Logger2.i(TAG, "IDelayWork start");
        stopped = false;
        ActivityHost target = getTarget();
        if (target != null) {
            // Captured at start; run clears it after reposting, so close() comes on the next run.
            repostPending = target.isAlive();
            Activity activity = target.getActivity();
            // Nothing is posted for a finishing activity or one without a window, so close() is
            // never reached in that case.
            if (activity != null && !activity.isFinishing() && activity.getWindow() != null) {
                activity.getWindow().getDecorView().post(this);
            }
        }
    }

    public void stop() {
        Logger2.i(TAG, "IDelayWork end");
        repostPending = false;
        stopped = true;
        ActivityHost target = getTarget();
        if (target != null) {
            Activity activity = target.getActivity();
            // For a finishing activity the post is not removed, but the stopped flag still makes
            // run return early.
            if (activity != null && !activity.isFinishing() && activity.getWindow() != null) {
                activity.getWindow().getDecorView().removeCallbacks(this);
            }
        }
    }

    @Override
    public void run() {
        if (stopped) {

        } else {
            ActivityHost target = getTarget();
            if (target != null) {
                if (repostPending) {
                    Logger2.i(TAG, "IDelayWork second call");
                    Activity activity = target.getActivity();
                    if (activity != null && !activity.isFinishing() && activity.getWindow() != null) {
                        activity.getWindow().getDecorView().post(this);
                    }
                    repostPending = false;
                    Logger2.i(TAG, "IDelayWork second end");
                } else {
                    Logger2.i(TAG, "IDelayWork do");
                    try {
                        target.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger2.i(TAG, "IDelayWork end");
                }
            }
        }
    }
}
