/*
 * Prepares a translucent host Activity so that, on API 26, a fixed screen orientation is cleared
 * before the platform rule that only fullscreen opaque activities may request an orientation can
 * fail it. Translucency is read through a hidden framework method, and the orientation is
 * rewritten in the Activity's private ActivityInfo, both by reflection. Every other lifecycle hook
 * does nothing.
 */
package com.ximalaya.ting.android.adsdk.deeplink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import com.ximalaya.ting.android.adsdk.bridge.IActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class TranslucentOrientationFixActivity implements IActivity {

    private Activity activity;

    public TranslucentOrientationFixActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the internal Window styleable array, resolves it against the activity's theme and
     * passes the resulting TypedArray to ActivityInfo's hidden static isTranslucentOrFloating. Any
     * reflection failure is printed and yields false, so the orientation is then left alone.
     */
    private static boolean isActivityTranslucent(Activity activity) {

        try {
            Class aClass = Class.forName("com.android.internal.R$styleable");
            Field windowField = aClass.getField("Window");
            int[] windowStyleable = (int[]) windowField.get(null);
            TypedArray typedArray = activity.obtainStyledAttributes(windowStyleable);

            Method isTranslucentMethod = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);

            isTranslucentMethod.setAccessible(true);
            boolean result = (boolean) isTranslucentMethod.invoke(null, typedArray);
            isTranslucentMethod.setAccessible(false);
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the Activity's private mActivityInfo and replaces any of the listed fixed
     * orientations, LOCKED included, with UNSPECIFIED; other values such as SENSOR stay as they
     * are. It returns true whenever the field could be read, whether or not it changed, and false
     * only on an exception.
     */
    private static boolean unlockScreenOrientation(Activity activity) {

        try {
            Field mActivityInfo = Activity.class.getDeclaredField("mActivityInfo");
            mActivityInfo.setAccessible(true);

            ActivityInfo activityInfo = (ActivityInfo) mActivityInfo.get(activity);

            if (activityInfo != null && (

                    activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE||
                    activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                            activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE||
                            activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT||
                            activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE||
                            activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT||
                            activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE||
                            activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT||
                            activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LOCKED
            )
                    ) {
                // The ActivityInfo object held by the activity is changed in place, so later reads
                // of that field see UNSPECIFIED.
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }

            mActivityInfo.setAccessible(false);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @SuppressLint("ResourceType")
    public final void onBeforeCreate(Bundle savedInstanceState) {
        // on API 26, clear a fixed orientation of a translucent activity
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isActivityTranslucent(activity)) {
            unlockScreenOrientation(activity);
        }


    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public final void onAfterCreate(Bundle savedInstanceState) {
    }

    public final boolean onBackPressedDelegate() {
        return false;
    }

    public final void onConfigurationChanged(Configuration newConfig) {
    }

    public final void onDestroy() {
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void onStop() {
    }
}
