/*
 * Returns Toast.makeText's toast unchanged; nothing appears until the caller calls show() on it.
 */
package com.ximalaya.ting.android.miyataopensdk.support.util.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * A plain toast.
 */
public class CustomToast {
    public static Toast makeText(Context context, CharSequence msg, int duration) {
        return Toast.makeText(context, msg, duration);
    }
}
