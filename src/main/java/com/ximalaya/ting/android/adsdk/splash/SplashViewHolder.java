/*
 * Holds a component's root view; BaseSplashAdComponent builds one per showAdView through
 * createHolder.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.view.View;

public class SplashViewHolder {
    View view;

    public SplashViewHolder(View view) {
        this.view = view;
    }

    private View getView() {
        return view;
    }
}
