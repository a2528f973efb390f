package com.ximalaya.ting.android.adsdk.external.feedad;

/** The host's list, told when the feed ads in it changed. */
public interface IFeedAdHandler {
    /**
     * Called so the host's list redraws after its feed ads changed.
     */
    void notifyDataSetChanged();
}
