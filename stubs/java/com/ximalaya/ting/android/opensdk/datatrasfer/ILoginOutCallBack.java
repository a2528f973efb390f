/*
 * Stand-in for the open SDK's sign-out callback.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface ILoginOutCallBack {
    void onSuccess();

    void onFail(int code, String message);
}
