/*
 * Wraps the RunnableFuture built by ThreadPoolExecutor and forwards every Future and Runnable call
 * to it unchanged, while carrying the DownloadTask it runs. PriorityComparator reads priorities
 * through the package-private task field. DownloadExecutor uses the same field to compare the
 * running item with a new request.
 */
package com.ximalaya.offline.download;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskFuture<T> implements RunnableFuture<T> {
    private RunnableFuture<T> future;
    DownloadTask task;

    public TaskFuture(RunnableFuture<T> future, DownloadTask task) {
        this.future = future;
        this.task = task;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public T get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        return future.isCancelled();
    }

    @Override
    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public void run() {
        future.run();
    }
}
