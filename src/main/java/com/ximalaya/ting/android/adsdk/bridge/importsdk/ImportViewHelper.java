/*
 * Creates ad views by class name through the SDK's own class loader and returns them typed as SDK
 * view interfaces, or null when creation fails.
 */
package com.ximalaya.ting.android.adsdk.bridge.importsdk;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.android.adsdk.bridge.AdSDKClassLoadManager;

import java.lang.reflect.Constructor;

public class ImportViewHelper {
    /**
     * The class needs a public constructor taking a Context. A missing class or constructor, a
     * failing constructor or a non-View object is printed and yields null.
     */
    private static View createView(Context context, String viewClass) {
        try {
            Class c = AdSDKClassLoadManager.getInstance().getClassLoader().loadClass(viewClass);
            Constructor constructor = c.getConstructor(Context.class);
            Object o = constructor.newInstance(context);
            return (View) o;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ILottieAnimationView getLottieAnimationView(Context context) {
        return (ILottieAnimationView) createView(context, "com.ximalaya.ting.android.adsdk.view.AdLottieAnimationView");
    }

    public static IVerticalViewPager getVerticalViewPager(Context context) {
        return (IVerticalViewPager) createView(context, "com.ximalaya.ting.android.adsdk.view.VerticalViewPager");
    }
}
