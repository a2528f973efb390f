/*
 * Runs the SDK's work in several places: the main thread through a handler, one background handler
 * thread for posted and delayed work, and four daemon pools for top priority, normal, network and
 * splash tasks. Delayed pool work waits on the background thread and then hops to its pool, so a
 * slow task posted to the background thread holds back every delayed hop queued behind it. One
 * lazily built instance holds all of them.
 */
package com.ximalaya.ting.android.adsdk.bridge.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's task runner: the UI thread, a background handler thread and thread pools.
 */
public class TaskManager {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Handler backgroundHandler;
    /**
     * Cached pools make a new thread whenever none is idle, so their thread count follows demand.
     */
    private final ExecutorService maxPriorityExecutor = Executors.newCachedThreadPool(factory("xm-ad-max", Thread.MAX_PRIORITY));
    /**
     * At most four normal tasks run at once; more wait in the queue.
     */
    private final ExecutorService normalExecutor = Executors.newFixedThreadPool(4, factory("xm-ad-normal", Thread.NORM_PRIORITY));
    private final ExecutorService networkExecutor = Executors.newCachedThreadPool(factory("xm-ad-net", Thread.NORM_PRIORITY));
    private final ExecutorService splashExecutor = Executors.newCachedThreadPool(factory("xm-ad-splash", Thread.MAX_PRIORITY));

    private TaskManager() {
        // The thread is started before its looper is asked for, since getLooper returns null for a
        // thread that is not alive.
        HandlerThread thread = new HandlerThread("xm-ad-background");
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());
    }

    private static class SingletonHolder {
        /**
         * Class initialization builds the instance once, on the first getInstance call.
         */
        private static final TaskManager INSTANCE = new TaskManager();
    }

    public static TaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static ThreadFactory factory(final String name, final int priority) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the VM running; names count up per pool, like
                // xm-ad-net-1, xm-ad-net-2.
                t.setDaemon(true);
                t.setPriority(priority);
                return t;
            }
        };
    }

    public void runMaxPriority(Runnable runnable) {
        maxPriorityExecutor.execute(runnable);
    }

    public void runMaxPriorityDelay(final Runnable runnable, long delay) {
        // The delay is wrapped in a new Runnable, so removeBackground(runnable) cannot cancel it;
        // runNormalDelay works the same way.
        backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runMaxPriority(runnable);
            }
        }, delay);
    }

    public void runNormal(Runnable runnable) {
        normalExecutor.execute(runnable);
    }

    public void runNormalDelay(final Runnable runnable, long delay) {
        backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runNormal(runnable);
            }
        }, delay);
    }

    public void runNetworkRequest(Runnable runnable) {
        networkExecutor.execute(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public void runOnUiThreadDelay(Runnable runnable, long delay) {
        uiHandler.postDelayed(runnable, delay);
    }

    /** Runs at once when already on the UI thread, else posts to it. */
    public void runOnUiThreadAuto(Runnable runnable) {
        // A call from the main thread runs before this method returns; from any other thread it
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public void removeUiThread(Runnable runnable) {
        uiHandler.removeCallbacks(runnable);
    }

    public void postBackground(Runnable runnable) {
        backgroundHandler.post(runnable);
    }

    public void postBackgroundDelay(Runnable runnable, long delay) {
        backgroundHandler.postDelayed(runnable, delay);
    }

    public void removeBackground(Runnable runnable) {
        backgroundHandler.removeCallbacks(runnable);
    }

    public <T> Future<T> submitForSplashAd(Callable<T> callable) {
        // The Future lets the caller wait with a timeout or cancel the splash work.
        return splashExecutor.submit(callable);
    }
}
