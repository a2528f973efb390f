/*
 * Supplies a singleton CallbackDispatcher that runs GuardedRunnables on the Android main thread.
 * post runs the task at once when already on the main looper. Otherwise it sends the task as a
 * Message to a main-looper Handler, with the request tag as obj. post, cancel and
 * GuardedRunnable.run all hold the request's tag monitor, so a cancel and a delivery for the same
 * request cannot overlap. cancel removes only messages still queued.
 */
package com.ximalaya.ting.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 提供主线程的反馈
 *
 */
public class MainThreadDelivery {

    public static CallbackDispatcher instance() {
        return MainThreadHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE and its Handler are created on the first call to instance().
     */
    private static class MainThreadHolder {
        final static CallbackDispatcher INSTANCE = new CallbackDispatcher() {

            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void cancel(GuardedRunnable runnable) {
                synchronized (runnable.request.tag) {
                    handler.removeCallbacks(runnable);
                }
            }

            @Override
            public void post(GuardedRunnable guardedRunnable) {
                synchronized (guardedRunnable.request.tag) {
                    if (guardedRunnable.request.isCanceled())
                        return;
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        guardedRunnable.run();
                    } else {
                        Message message = Message.obtain(handler, guardedRunnable);
                        message.obj = guardedRunnable.request.tag;
                        handler.sendMessage(message);
                    }
                }
            }
        };
    }
}
