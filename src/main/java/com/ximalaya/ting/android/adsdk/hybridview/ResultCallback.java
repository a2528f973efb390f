/*
 * Reports an asynchronous outcome, either a typed response or an integer code with a message.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

public interface ResultCallback<T> {

    void onSuccess(T response);

    void onFailure(int code, String message);
}
