package com.ximalaya.ting.android.adsdk.helper;

import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.adsdk.bridge.IActivity;

/**
 * Builds the intents that start the SDK's shell activities; the shell picks its behaviour from the
 * delegate name (InnerHelper.getActivityDelegate).
 */
public final class AdActivityLauncher {

    private AdActivityLauncher() {
    }

    /** An intent to ADActivity; it starts a new task when the context is not an activity. */
    public static Intent createAdActivityIntent(Context context, String delegateName) {
        return createIntent(context, IActivity.AD_ACTIVITY_NAME, delegateName);
    }

    /** Same as createAdActivityIntent. */
    public static Intent createActivityIntent(Context context, String delegateName) {
        return createAdActivityIntent(context, delegateName);
    }

    /** Same as createAdActivityIntent. */
    public static Intent createIntent(Context context, String delegateName) {
        return createAdActivityIntent(context, delegateName);
    }

    /** An intent to the translucent shell, TranslucentThemeAdActivity. */
    public static Intent createTranslucentActivityIntent(Context context, String delegateName) {
        return createIntent(context, IActivity.TRANSLUCENT_AD_ACTIVITY_NAME, delegateName);
    }

    private static Intent createIntent(Context context, String activityName, String delegateName) {
        // A null context gives a null intent, so callers must check before starting it.
        if (context == null) {
            return null;
        }
        Intent intent = new Intent();
        // Set by class name, so this class needs no compile-time reference to the shell activity.
        intent.setClassName(context, activityName);
        intent.putExtra(IActivity.DELEGATE_NAME_KEY, delegateName);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context such as the application; without it the start throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
