/*
 * Process-wide forwarder for ad events: one lazily created instance passes each callback on to a
 * single listener. When no listener is set, the event is dropped without error. The listener can
 * be replaced, but there is only ever one receiver at a time.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.listener;

import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class AdEventDispatcher implements AdEventListener{

    /**
     * The only receiver; assigning it replaces any earlier one, and while it is null every
     * callback is ignored.
     */
    public AdEventListener listener;

    /**
     * Holder idiom: the instance is created when this class is first accessed, and JVM class
     * initialization makes that happen once.
     */
    public static final class SingletonHolder {
        private static final AdEventDispatcher instance = new AdEventDispatcher();

        private SingletonHolder() {

        }

        public static AdEventDispatcher getInstance() {
            return instance;
        }
    }

    private static AdEventDispatcher getInstance() {
        return SingletonHolder.getInstance();
    }

    private AdEventDispatcher() {

    }

    private void setListener(AdEventListener listener){
        this.listener = listener;
    }

    @Override
    public void onAdEvent(long startTime, AdResponse adResponse, boolean isGroupAd) {
        if (listener != null) {
            listener.onAdEvent(startTime, adResponse, isGroupAd);
        }
    }

    @Override
    public void onAdState(FeedAd ad, boolean isStart, boolean isAfterSave) {
        if (listener != null) {
            listener.onAdState(ad, isStart, isAfterSave);
        }
    }

    @Override
    public void onAdRequestFailed(long startTime, String slotId) {
        if (listener != null) {
            listener.onAdRequestFailed(startTime, slotId);
        }
    }

    @Override
    public void onAdProgress(FeedAd ad, int status) {
        if (listener != null) {
            listener.onAdProgress(ad, status);
        }
    }

    @Override
    public void onAdRange(FeedAd ad, int status, int backStatus) {
        if (listener != null) {
            listener.onAdRange(ad, status, backStatus);
        }
    }
}
