package com.ximalaya.ting.android.adsdk.bridge.util.sdkinit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.external.mediation.IInitParams;

/**
 * Contract for a one-time SDK initialization: preloadSDKAsync starts it without waiting,
 * checkSDKInit waits up to a timeout and reports through a callback, and the two queries tell
 * whether init has ended and whether it succeeded.
 */
public interface ISDKInit<T extends IInitParams> {

    /**
     * 异步初始化，不等待
     */
    void preloadSDKAsync(Context context, @NonNull T initParams);

    /**
     * 同步初始化
     */
    void checkSDKInit(Context context, int timeoutMs, T initParams, ISDKInitCallBack callBack);


    boolean isInitOver();

    /**
     * 返回true说明初始化成功
     */
    boolean isInitSuccess();


}
