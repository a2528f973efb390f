package com.ximalaya.ting.android.adsdk.bridge.viewcheck;

import android.view.View;

/** Told when an AdCheckView becomes visible or hidden. */
public interface IViewStatusListener {
    /**
     * Called on each change between visible and hidden, with the view that changed.
     */
    void onViewShow(View view);

    void onViewHide(View view);
}
