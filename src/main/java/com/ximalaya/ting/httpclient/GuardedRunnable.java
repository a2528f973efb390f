/*
 * Runs a callback task only if its request is not canceled, checking and running while holding the
 * request's tag monitor. MainThreadDelivery takes the same monitor.
 */
package com.ximalaya.ting.httpclient;

public class GuardedRunnable implements Runnable {
    public final RequestBase request;
    private final Runnable task;

    public GuardedRunnable(RequestBase request, Runnable task) {
        this.request = request;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (request.tag) {
            if (request.isCanceled())
                return;
            task.run();
        }
    }
}
