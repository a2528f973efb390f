package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

/**
 * Lets a caller ask whether a load started recently enough to be reused.
 */
public interface Cancellable {

      boolean isLoadStartedRecently();
}
