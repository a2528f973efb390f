/*
 * Static entry points: any Application gets the single shared SdkInstance, and isEnabled returns
 * false for every context.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;

public final class SdkBootstrap {

    public static SdkInstance getInstance(Application app) {
        return SdkInstance.INSTANCE;
    }

    public static boolean isEnabled(Context context) {
        return false;
    }
}
