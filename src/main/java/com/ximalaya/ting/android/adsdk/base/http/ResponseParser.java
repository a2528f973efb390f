/*
 * Turns reply JSON into T, and ApiClient reports a thrown exception as 603.
 */
package com.ximalaya.ting.android.adsdk.base.http;

import org.json.JSONObject;

/**
 * 解析器
 * @param <T>
 */
public interface ResponseParser<T> {

    T parse(JSONObject jsonObject) throws Exception;

}
