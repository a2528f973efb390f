/*
 * Callbacks for a long ad's show, hide and close events.
 */
package com.ximalaya.ting.android.adsdk.splash.longaditem;

public interface LongAdStateListener {
    public void onShow();

    public void onHide();

    public void onClose();
}
