package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

/**
 * The envelope of every h5-site answer: {code, msg, data}. Code 0 is success.
 */
public class ResponseData<T> {
    /**
     * Compare with 0 before using data; nothing here checks it.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
