/*
 * Single-method contract for freeing resources held inside the SDK.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

/**
 * SDK内释放接口
 */
public interface Releasable {
    public void release();
}
