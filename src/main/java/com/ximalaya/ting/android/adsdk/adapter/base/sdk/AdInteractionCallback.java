package com.ximalaya.ting.android.adsdk.adapter.base.sdk;

import com.ximalaya.ting.android.adsdk.external.ISplashAd;

/**
 * 开屏底层SDK点击回调接口
 */
public interface AdInteractionCallback extends ISplashAd.IAdInteractionListener {

    /**
     * 开屏显示回调
     */
    void onAdShown();

    /**
     * 关闭开屏
     */
    void onAdClosed();

}
