/*
 * Stand-in for the open SDK's answer to a report (browse, exposure, reward-video trace).
 */
package com.ximalaya.ting.android.opensdk.model;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

public class PostResponse extends XimalayaResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
