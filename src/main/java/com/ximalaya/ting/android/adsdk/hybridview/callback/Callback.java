package com.ximalaya.ting.android.adsdk.hybridview.callback;

/**
 * 响应结果的执行体。
 */



public interface Callback {
    /**
     * 正式执行响应结果。
     */
    void onComplete();
}
