package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

/**
 * Lets long work check whether it should stop.
 */
public interface Cancellable {

      boolean isCancelled();
}
