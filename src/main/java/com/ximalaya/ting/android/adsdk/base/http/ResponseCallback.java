/*
 * Receives a request's outcome, with CallbackDispatcher calling onFailure or onSuccess on its
 * handler's thread.
 */
package com.ximalaya.ting.android.adsdk.base.http;

import androidx.annotation.Nullable;

/**
 * 回调结果
 * @param <T>
 */
public interface ResponseCallback<T> {

    void onFailure(int errorCode, String errorMessage);

    void onSuccess(@Nullable T result);

}
