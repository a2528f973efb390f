/*
 * Contract for delivering GuardedRunnable callbacks and withdrawing undelivered ones.
 */
package com.ximalaya.ting.httpclient;

public interface CallbackDispatcher<T extends GuardedRunnable> {
    void post(T guardedRunnable);
    void cancel(GuardedRunnable guardedRunnable);
}
