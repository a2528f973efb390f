/*
 * Click listener that the static-image fallback attaches through bindCountdownView. It calls
 * handleClick with no position model and no report callback.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.view.View;

final class SplashLongAdSkipClickListener implements View.OnClickListener {
    final SplashLongAdRenderer renderer;

    SplashLongAdSkipClickListener(SplashLongAdRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onClick(View v) {
        renderer.controller.handleClick(null, true, null);
    }
}
