package com.ximalaya.ting.android.miyataopensdk.support;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

/**
 * A data callback of this SDK; it is an IDataCallBack, so it can wait in the same sets. Either
 * answer may be left out, and is then ignored.
 */
public interface DataCallback<T> extends IDataCallBack<T> {
    @Override
    default void onSuccess(T data) {
    }

    /**
     * The error code and message are dropped unless this is overridden.
     */
    @Override
    default void onError(int code, String message) {
    }
}
