/*
 * A success response that can carry a prebuilt JSON string; getRawJson returns that string when it
 * is non-empty and otherwise the normal toString render of ret, msg and data.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.text.TextUtils;

/**
 * 返回的Response是一个Json字符串，Js层不会自动转化data字段。
 */

public final class RawResponse extends NativeResponse2 {

    private String rawJson = null;

    private RawResponse(long code, String msg) {
        super(code, msg);
    }

    private static RawResponse ofRawJson(String json) {
        return new RawResponse(json);
    }

    private RawResponse(String json) {
        super(0, "success");
        rawJson = json;
    }

    public final String getRawJson() {
        if(!TextUtils.isEmpty(rawJson)){
            return rawJson;
        }
        return toString();
    }
}
