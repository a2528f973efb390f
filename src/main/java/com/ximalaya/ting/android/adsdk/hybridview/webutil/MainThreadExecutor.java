/*
 * Runs a task on the main thread: inline when already there, otherwise posted to a Handler.
 */
package com.ximalaya.ting.android.adsdk.hybridview.webutil;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {

    private static final String TAG = "c";

    public static void runOnMainThread(Runnable runnable, Handler handler) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Off the main thread the runnable runs on handler's own Looper, so handler must be
            // non-null and bound to the main Looper.
            handler.post(runnable);
        }
    }


    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("should call on main thread");
        }
    }
}
