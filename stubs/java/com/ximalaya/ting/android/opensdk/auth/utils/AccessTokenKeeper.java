/*
 * Stand-in for the open SDK's token keeper: clears the stored token.
 */
package com.ximalaya.ting.android.opensdk.auth.utils;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;

public class AccessTokenKeeper {
    public static void clear(Context context) {
        if (context != null) {
            context.getSharedPreferences(AccessTokenManager.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }
}
