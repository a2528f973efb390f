/*
 * Pairs a payment result code with a readable description looked up in
 * PayErrorMessages.errorMessages.
 */
package com.ximalaya.ting.android.xmpayordersdk;

import android.text.TextUtils;

public class PayFinishModel {
    private int code;

    private String description;

    public PayFinishModel(int errorCode, String description) {
        code = errorCode;
        this.description = description;
    }

    public static PayFinishModel fromCode(int code) {
        String result = PayErrorMessages.errorMessages.get(code);

        // A missing or empty message falls back to a fixed network-error text.
        return new PayFinishModel(code, TextUtils.isEmpty(result) ? "网络错误" : result);
    }


    @Override
    public String toString() {
        return "PayFinishModel{" +
                "code=" + code +
                ", des='" + description + '\'' +
                '}';
    }
}
