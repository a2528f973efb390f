package com.ximalaya.ting.android.adsdk.bridge;

import android.content.Context;
import android.content.Intent;

/** A broadcast handler that XmAdBroadCast forwards to. */
public interface IBroadCast {
    /**
     * Gets the same context and intent that the forwarding receiver was given.
     */
    void onReceive(Context context, Intent intent);
}
