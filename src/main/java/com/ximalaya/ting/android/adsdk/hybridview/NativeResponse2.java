/*
 * Builds the ret, msg and data response that native code sends back to JavaScript, and renders it
 * as a JSON string through toString. Static factories fix common ret and msg pairs, such as 0 with
 * "success" and -1 with "fail", and getFailJson and getSuccessJson keep the rendered text of those
 * two in static fields after first use. toString builds the text with org.json and, when that
 * throws JSONException, falls back to toJsonString, which writes the same three keys with
 * JsonBuilder. An instance can also keep its own rendered string while cacheEnabled is set.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应信息，用于Java与Js交互，字段data会被Js转换成对象。
 */

public class NativeResponse2 implements JsCallable, ResponseMarker {
    /**
     * 结果码。
     */
    private long ret;
    /**
     * 响应信息。
     */
    private String msg;
    /**
     * 返回数据。可以是任意类型，字符串会尝试按JSON解析。
     */
    private Object data;

    /**
     * 数据类型
     */
    private int dataType = 0;

    /**
     * 构造函数
     */
    public NativeResponse2(long ret, String msg) {
        // The two-argument form leaves data null and dataType 0, so toString sends data as an
        // empty string.
        this.ret = ret;
        this.msg = msg;
    }

    public NativeResponse2(long ret, String msg, Object data) {
        this.ret = ret;
        this.msg = msg;
        this.data = data;
    }

    /**
     * dataType 1 makes toString send data as plain text, while 0, the default, lets string data be
     * parsed as JSON.
     */
    public NativeResponse2(long ret, String msg, Object data, int dataType) {
        this.ret = ret;
        this.msg = msg;
        this.data = data;
        this.dataType = dataType;
    }

    /**
     * 转换成String， 用于Js与Native交互
     *
     * @return 表示Response的JSON字符串
     */
    @Override
    public String toString() {
        // Returns the stored text only when caching is on and a non-empty render exists; caching
        // starts off, so by default every call renders afresh.
        if (cacheEnabled && !TextUtils.isEmpty(cachedJson)) return cachedJson;
        String rlt = null;
        try {
            JSONObject json = new JSONObject();
            json.put("ret", ret);
            json.put("msg", msg);
            // dataType 1 sends data as its toString text, with null becoming an empty string, so
            // the Js side receives a string rather than an object.
            if (dataType == 1) {
                json.put("data", data != null ? data.toString() : "");
            } else {
                // Null data is sent as an empty string, not as JSON null.
                if (data == null) {
                    json.put("data", "");
                } else if ((data instanceof JSONObject) || (data instanceof JSONArray)) {
                    json.put("data", data);
                } else {
                    // Other values are tried first as a JSON object, then as a JSON array, and
                    // kept as plain text only when both parses fail; for example {"a":1} becomes a
                    // nested object, [1,2] an array, and abc stays the string abc.
                    String content = data.toString();
                    Object result;
                    try {
                        result = new JSONObject(content);
                    } catch (Exception e2) {
                        try {
                            result = new JSONArray(content);
                        } catch (Exception e1) {
                            result = content;
                        }
                    }
                    json.put("data", result);
                }
            }
            rlt = json.toString();
            // The render is stored for later calls only while caching is on.
            if (cacheEnabled) {
                cachedJson = rlt;
            }
        } catch (JSONException e) {
            // A JSONException while building the object is logged, and the hand-built string from
            // toJsonString is returned instead.
            HybridLog.error("NativeResponse", "---parseResponseError---" + e.getMessage());
            rlt = toJsonString();
        }
        return rlt;
    }

    private String cachedJson;
    private boolean cacheEnabled = false;

    /**
     * Clearing cachedJson here means that switching caching on or off always forces the next
     * toString call to render again.
     */
    private void setCacheEnabled(boolean isCacheEnabled) {
        this.cacheEnabled = isCacheEnabled;
        cachedJson = null;
    }

    public static NativeResponse2 failResponse() {
        return ofCodeAndMessage(-1, "fail");
    }

    private static String cachedFailJson;

    /**
     * Renders the -1 and "fail" response once and reuses that string, rendering again whenever the
     * stored value is null or empty.
     */
    public static String getFailJson() {
        if (TextUtils.isEmpty(cachedFailJson)) {
            cachedFailJson = failResponse().toString();
        }
        return cachedFailJson;
    }

    public static NativeResponse2 successResponse() {
        return ofCodeAndMessage(0, "success");
    }

    public static NativeResponse2 successWithData(Object data) {
        return new NativeResponse2(0, "success", data);
    }

    private static NativeResponse2 ofCodeAndData(long code, Object data) {
        return new NativeResponse2(code, "", data);
    }

    private static NativeResponse2 successWithDataType(Object data, int dataType) {
        return new NativeResponse2(0, "success", data, dataType);
    }

    public static NativeResponse2 ofCodeAndMessage(long code, String msg) {
        return new NativeResponse2(code, msg);
    }

    private static NativeResponse2 failWithMessageAndData(String msg, Object data) {
        return new NativeResponse2(-1, msg, data);
    }

    private long getRet() {
        return ret;
    }

    private String getMsg() {
        return msg;
    }

    private Object getData() {
        return data;
    }

    /**
     * 手动拼接JSON字符串，在JSONObject序列化失败时使用。
     */
    private String toJsonString() {
        // Turns data into text: a String is used as is, any other non-null value goes through
        // toString, and null stays null until the empty check below sets it to "".
        String dataStr = null;
        if (String.class.isInstance(data)) {
            dataStr = (String) data;
        } else if (JSONObject.class.isInstance(data) || JSONArray.class.isInstance(data)) {
            dataStr = data.toString();
        } else if (data != null) {
            dataStr = data.toString();
        }
        JsonBuilder.JsonObject builder;
        // Empty data uses the builder's default constructor; otherwise the data length plus 20 is
        // passed to the constructor.
        if (TextUtils.isEmpty(dataStr)) {
            builder = new JsonBuilder.JsonObject();
            dataStr = "";
        } else {
            builder = new JsonBuilder.JsonObject(dataStr.length() + 20);
        }
        builder.putValue("ret", ret);
        try {
            new JSONObject(msg);
            builder.putString("msg", msg);
        } catch (Exception e) {
            builder.putRaw("msg", msg);
        }
        // dataType 0 passes the data text through putRaw, and any other type passes it through
        // putString.
        if (dataType == 0) {
            builder.putRaw("data", dataStr);
        } else {
            builder.putString("data", dataStr);
        }

        // Closes the object: a one-character buffer gets "}" appended, and a longer buffer has its
        // last character replaced by "}".
        if (builder.builder.length() == 1) {
            builder.builder.append("}");
        } else {
            builder.builder.delete(builder.builder.length() - 1, builder.builder.length()).append("}");
        }
        String jsonStr = builder.builder.toString();
        // The buffer is emptied after its text has been copied out.
        builder.builder.delete(0, builder.builder.length());
        return jsonStr;
    }

    /**
     * Renders the 0 and "success" response once and reuses that string, rendering again whenever
     * the stored value is empty.
     */
    private static String getSuccessJson() {
        if (TextUtils.isEmpty(cachedSuccessJson)) {
            cachedSuccessJson = successResponse().toString();
        }
        return cachedSuccessJson;
    }

    /**
     * Unlike toString, this method puts data in unchanged, with no parsing of strings and no
     * handling of dataType.
     */
    private JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ret", ret);
        json.put("msg", msg);
        json.put("data", data);
        return json;
    }

    private int getDataType() {
        return dataType;
    }

    private static String cachedSuccessJson;
}
