/*
 * Loads stored trace events from TraceManager and appends each one to the owner's fileQueue as a
 * LogUploadQueue.Entry. It then runs a FlushTask on the current thread. Any exception is printed
 * and dropped.
 */
package com.ximalaya.ting.android.common;

import app.trace.TraceManager;

import java.util.List;

public class LoadPendingTask implements Runnable {

    public final LogUploadQueue owner;

    public LoadPendingTask(LogUploadQueue owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            List<TraceManager.TraceEvent> tasks = TraceManager.loadEvents();
            if (tasks != null) {
                for (TraceManager.TraceEvent task : tasks) {
                    owner.fileQueue.add(new LogUploadQueue.Entry(task));
                }
                // This is reached whenever loadEvents returns a list, even an empty one.
                owner.new FlushTask().run();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
