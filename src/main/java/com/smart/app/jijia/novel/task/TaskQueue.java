package com.smart.app.jijia.novel.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A queue of background tasks run by a fixed number of threads, in submission order.
 */
public class TaskQueue {
    private final ExecutorService executor;

    public TaskQueue(int threads) {
        // threads must be at least 1. With more than one thread, tasks start in submission order
        // but may finish in any order.
        executor = Executors.newFixedThreadPool(threads);
    }

    public void submit(BackgroundTask task) {
        executor.submit(task);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
