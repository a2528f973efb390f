package com.ximalaya.ting.android.adsdk.bridge;

/** Told when the handling of an ad click is over. */
public interface IClickOver {
    /**
     * success tells whether the click was handled.
     */
    void clickOver(boolean success);
}
