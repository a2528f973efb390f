package com.smart.system.advertisement.task;

import android.app.Activity;

/**
 * Base of the splash tasks: the sources of one position are tried one after another in the
 * splash activity.
 */
public abstract class SplashAdTask extends AdTask {
    /**
     * Always serial; the group id goes where other tasks pass posId.
     */
    protected SplashAdTask(Activity activity, String userId, String groupId) {
        super(activity, userId, groupId, false);
    }
}
