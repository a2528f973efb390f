/*
 * Clears the owner's scheduled flag before calling scheduleIfDue on it, so that call sees the flag
 * already reset.
 */
package com.ximalaya.ting.android.common;

public class RetryTask implements Runnable {

    public final LogUploadQueue owner;

    public RetryTask(LogUploadQueue owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogUploadQueue.setScheduled(owner, false);
        LogUploadQueue.scheduleIfDue(owner);
    }


}
