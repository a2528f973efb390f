/*
 * Extends AdDisplayInfo with six more string values and follows the same JSON contract: fromJSON
 * lets the parent read first and then reads the extra keys, and toJSON adds each extra value to
 * the parent's object when it is not empty. Both the class and its methods are final.
 */
package com.ximalaya.ting.android.adsdk.config.model;

import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import org.json.JSONObject;

/**
 * The extra values stay as raw strings; skipTime and the flag-like keys are not parsed into
 * numbers or booleans here.
 */
public final class SkipAdInfo extends AdDisplayInfo {

    public String skipAd;

    public String promptSuc;

    public String buttonValue;

    public String sdkFail;

    public String goodId;

    public String skipTime;

    /**
     * Calls super first so that every inherited field is set before the six extra keys are read
     * through AdCommonUtils.optJsonString.
     */
    @CallSuper
    @Override
    public final void fromJSON(JSONObject json) throws Exception {
        super.fromJSON(json);
        skipAd = AdCommonUtils.optJsonString(json, "skipAd");
        promptSuc = AdCommonUtils.optJsonString(json, "promptSuc");
        buttonValue = AdCommonUtils.optJsonString(json, "buttonValue");
        sdkFail = AdCommonUtils.optJsonString(json, "sdkFail");
        goodId = AdCommonUtils.optJsonString(json, "goodId");
        skipTime = AdCommonUtils.optJsonString(json, "skipTime");
    }

    /**
     * Each extra key is written only when TextUtils.isEmpty is false, so null and "" values are
     * both left out of the result.
     */
    @CallSuper
    @Override
    public final JSONObject toJSON() throws Exception {
        JSONObject json = super.toJSON();
        if (!TextUtils.isEmpty(skipAd)) {
            json.put("skipAd", skipAd);
        }
        if (!TextUtils.isEmpty(promptSuc)) {
            json.put("promptSuc", promptSuc);
        }
        if (!TextUtils.isEmpty(buttonValue)) {
            json.put("buttonValue", buttonValue);
        }
        if (!TextUtils.isEmpty(sdkFail)) {
            json.put("sdkFail", sdkFail);
        }
        if (!TextUtils.isEmpty(goodId)) {
            json.put("goodId", goodId);
        }
        if (!TextUtils.isEmpty(skipTime)) {
            json.put("skipTime", skipTime);
        }
        return json;
    }

    /**
     * Private accessors that read or assign the fields as they are, with no validation.
     */
    private String getSkipAd() {
        return skipAd;
    }

    private String getPromptSuc() {
        return promptSuc;
    }

    private String getButtonValue() {
        return buttonValue;
    }

    private String getSdkFail() {
        return sdkFail;
    }

    private String getGoodId() {
        return goodId;
    }

    private String getSkipTime() {
        return skipTime;
    }

    private void setSkipAd(String skipAd) {
        this.skipAd = skipAd;
    }

    private void setPromptSuc(String promptSuc) {
        this.promptSuc = promptSuc;
    }

    private void setButtonValue(String buttonValue) {
        this.buttonValue = buttonValue;
    }

    private void setSdkFail(String sdkFail) {
        this.sdkFail = sdkFail;
    }

    private void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    private void setSkipTime(String skipTime) {
        this.skipTime = skipTime;
    }

}
