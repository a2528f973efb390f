/*
 * Receives one loaded splash ad, or null.
 */
package com.ximalaya.ting.android.adsdk.external;

import androidx.annotation.Nullable;

public interface ISplashAdLoadListener<T extends ISplashAd> extends IBaseLoadListener {
    void onSplashAdLoad(@Nullable T ad);
}
