package com.ximalaya.ting.android.adsdk.base;

import org.json.JSONObject;

/**
 * Json序列化接口
 */
public interface JsonSerializable
{
    /**
     * 通过JSON初始化
     *
     * @param jsonObject
     * @throws Exception
     * @see {@link JSONObject}
     */
    void fromJSON(JSONObject jsonObject) throws Exception;

    /**
     * 将当前对象转换
     *
     * @return 返回转换后的代表这个对象的JSONObject
     * @throws Exception
     */
    JSONObject toJSON() throws Exception;
}
