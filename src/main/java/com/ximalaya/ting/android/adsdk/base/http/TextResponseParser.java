/*
 * Also receives ApiClient's raw response text when it is non-empty, before JSON parsing.
 */
package com.ximalaya.ting.android.adsdk.base.http;

/**
 * 解析器，可额外接收原始响应字符串
 */
public interface TextResponseParser<T> extends ResponseParser {

    void onRawResponse(String response);

}
