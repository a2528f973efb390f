/*
 * Stand-in for the open SDK's request base: the parser a caller hands in with each request.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class BaseRequest {

    /** Turns the answer's body into the result; runs off the main thread. */
    public interface IRequestCallBack<T> {
        T success(String result) throws Exception;
    }
}
