/*
 * Gives a view an accessibility delegate that reports a substitute class name, so accessibility
 * services can announce it, for example, as a button. Only the "Button" key maps to a class name;
 * any other key leaves the view unchanged.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.pagerslidingtabstrip;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public class AccessibilityClassNameUtil {

    public static final String VIEW_TYPE_BUTTON = "Button";

    /**
     * Replaces any delegate already set on the view. The default node info is filled in first, and
     * then only its class name is overwritten.
     */
    public static void setAccessibilityClassName(View view, String className) {
        if (view == null)
            return;
        className = getClassName(className);
        if (TextUtils.isEmpty(className))
            return;
        final String finalClassName = className;
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(finalClassName);
            }
        });
    }

    /**
     * Returns the fully qualified Button class name for "Button" and an empty string otherwise,
     * including for null, which the caller treats as nothing to do.
     */
    private static String getClassName(String className) {
        if (VIEW_TYPE_BUTTON.equals(className)) {
            return Button.class.getName();
        }
        return "";
    }
}
