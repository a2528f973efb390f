package com.ximalaya.ting.android.xmpayordersdk;

/**
 * The pay-order callback that PayOrderCache holds for the order in progress.
 */
public interface PayCallback {
}
