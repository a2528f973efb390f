/*
 * Starts rotation animations, loaded from anim resources, on views. The loading spinner passes
 * through startLoading and startLoadingWithListener to startLoadingAnimation with a linear
 * interpolator. A one-shot rotation picks a clockwise or counter-clockwise resource and defaults
 * to an accelerate-decelerate interpolator. Every starter does nothing for a null view, and a
 * duration of zero or less keeps the duration set in the resource.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ximalaya.ting.android.miyataopensdk.R;

public class AnimationUtil {

    public static void startLoading(Context context, View view) {
        // Passes zero duration and no listener, so the resource's timing is used and no callbacks
        // are delivered.
        startLoadingWithListener(context, view, 0, null);
    }

    public static void startLoadingWithListener(Context context, View view, int duration, Animation.AnimationListener listener) {
        startLoadingAnimation(context, view, duration, listener, new LinearInterpolator());
    }

    public static void startLoadingAnimation(Context context, View view, int duration, Animation.AnimationListener listener, Interpolator interpolator) {
        if (view == null) {
            return;
        }

        // A failure while loading or starting the animation is printed and swallowed, leaving the
        // view unanimated; the rotate path below has no such guard.
        try {
            Animation loadingAni = AnimationUtils.loadAnimation(context, R.anim.framework_loading_rotate);
            loadingAni.setInterpolator(interpolator);
            if (duration > 0) {
                loadingAni.setDuration(duration);
            }
            loadingAni.setAnimationListener(listener);
            view.startAnimation(loadingAni);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void startRotate(Context context, View view, boolean isClockWise) {
        startRotateAnimation(context, view, isClockWise, 0, null, new AccelerateDecelerateInterpolator());
    }

    public static void startRotateAnimation(Context context, View view, boolean isClockWise, int duration, Animation.AnimationListener listener, Interpolator interpolator) {
        if (view == null) {
            return;
        }

        Animation scaleAni = AnimationUtils.loadAnimation(context,
                isClockWise ? R.anim.framework_rotate_once : R.anim.framework_rotate_once_counte_clockwise);
        scaleAni.setInterpolator(interpolator);
        if (duration > 0) {
            scaleAni.setDuration(duration);
        }
        scaleAni.setAnimationListener(listener);
        view.startAnimation(scaleAni);
    }

    /**
     * Stops whatever animation the view is running, including ones started here; a null view is
     * ignored.
     */
    public static void cancelAnimation(View view) {
        if(view != null) {
            view.clearAnimation();
        }
    }
}
