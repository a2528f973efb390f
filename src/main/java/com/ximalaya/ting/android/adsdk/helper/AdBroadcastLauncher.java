package com.ximalaya.ting.android.adsdk.helper;

import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.adsdk.broadcast.XmAdBroadCast;

/** Builds the intents for XmAdBroadCast, which hands them to the named IBroadCast delegate. */
public final class AdBroadcastLauncher {

    private AdBroadcastLauncher() {
    }

    public static Intent createBroadcastIntent(Context context, String delegateClassName) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, XmAdBroadCast.class);
        // XmAdBroadCast picks the delegate by this extra, so the key must match the name it reads.
        intent.putExtra("broadcast_delegate_name", delegateClassName);
        return intent;
    }
}
