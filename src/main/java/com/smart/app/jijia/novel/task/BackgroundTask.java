package com.smart.app.jijia.novel.task;

/**
 * A unit of background work, run by TaskExecutor or a TaskQueue. Subclasses override
 * doInBackground, or execute when they are given a name.
 */
public abstract class BackgroundTask implements Runnable {
    private final String name;

    public BackgroundTask() {
        // Unnamed tasks print as BackgroundTask{null}.
        this(null);
    }

    public BackgroundTask(String name) {
        this.name = name;
    }

    protected void doInBackground() {
    }

    /**
     * By default this only calls doInBackground; overriding execute replaces that call.
     */
    protected void execute() {
        doInBackground();
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public String toString() {
        return "BackgroundTask{" + name + "}";
    }
}
