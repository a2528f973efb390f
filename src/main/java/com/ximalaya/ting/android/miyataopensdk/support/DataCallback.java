package com.ximalaya.ting.android.miyataopensdk.support;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

/**
 * A data callback of this SDK; it is an IDataCallBack, so it can wait in the same sets.
 */
public interface DataCallback<T> extends IDataCallBack<T> {
    @Override
    void onSuccess(T data);

    @Override
    void onError(int code, String message);
}
