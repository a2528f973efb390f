package com.smart.system.advertisement.core.task;

/**
 * A named piece of work that TaskExecutor runs off the main thread.
 */
public abstract class BackgroundTask implements Runnable {
    private final String name;

    public BackgroundTask() {
        this("background_task");
    }

    public BackgroundTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void runTask();

    @Override
    public final void run() {
        runTask();
    }
}
