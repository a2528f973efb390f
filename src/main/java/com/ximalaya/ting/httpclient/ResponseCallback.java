package com.ximalaya.ting.httpclient;

import java.util.Map;

/**
 * Callbacks for the request process and returned data.
 * <p>
 * When the request finishes, {@link #onFinish()} is called.
 */
public abstract class ResponseCallback<T1, T2> {//T1成功T2失败

    /**
     * return from cache
     */
    protected boolean fromCache;

    /**
     * 开始请求前调用
     */
    protected abstract void onPrepare(RequestBase req);

    /**
     * 请求开始是调用
     */
    protected abstract void onStart();

    /**
     * 从本地缓存加载成功时调用
     */
    protected abstract void onCacheSuccess(int statusCode, T1 result);

    /**
     * 网络请求成功时调用
     */
    protected abstract void onSuccess(int statusCode, T1 result);

    /**
     * 处理响应出现异常时调用
     */
    protected abstract void onFailure(final Exception ex);
    /**
     * 请求未成功时，回调解析后的错误数据
     */
    protected abstract void onResponse(final int statusCode, final T2 result);

    /**
     * 请求结束时调用
     */
    protected abstract void onFinish();

    /**
     * 收到响应头时调用
     */
    abstract void onHeaders(Map<String, String> headers);

    /**
     * 收到响应体时调用
     */
    abstract void onBody(String body);

    /**
     * 成功数据解析完成时调用
     */
    abstract void onParsed(T1 result);

    /**
     * 错误数据解析完成时调用
     */
    abstract void onParsedFailure(T2 result);

    /**
     * 处理响应出现异常时立即调用
     */
    abstract void onException(Exception ex);

    /**
     * get http status code
     */
    public abstract int getStatusCode();

    /**
     * deliver sets the status code before reading it back through getStatusCode and before calling
     * isSuccess.
     */
    protected abstract void setStatusCode(int code);


    /**
     * check success
     *
     * @return true if success, or false
     */
    public abstract boolean isSuccess();
}
