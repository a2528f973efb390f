/*
 * Extends AdDisplayInfo with six more string values and chains both JSON methods to it: fromJSON
 * fills all the inherited fields through super and then reads its own keys, and toJSON adds its
 * own non-empty strings to the parent's object. The class and both methods are final, so this is
 * the end of the chain.
 */
package com.ximalaya.ting.android.adsdk.config.model;

import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import org.json.JSONObject;

/**
 * All the extra values are kept as strings, and no numeric parsing is done here, even for keys
 * such as adNum or showTimeMs.
 */
public final class IncentiveAdInfo extends AdDisplayInfo {

    public String sdkType;

    public String adNum;

    public String unlockTimes;

    public String showTimeMs;

    public String playFinish;

    public String adUserType;

    /**
     * The parent's fields are filled first, then the six extra keys, each read through
     * AdCommonUtils.optJsonString.
     */
    @CallSuper
    @Override
    public final void fromJSON(JSONObject json) throws Exception {
        super.fromJSON(json);
        sdkType = AdCommonUtils.optJsonString(json, "sdkType");
        adNum = AdCommonUtils.optJsonString(json, "adNum");
        unlockTimes = AdCommonUtils.optJsonString(json, "unlockTimes");
        showTimeMs = AdCommonUtils.optJsonString(json, "showTimeMs");
        playFinish = AdCommonUtils.optJsonString(json, "playFinish");
        adUserType = AdCommonUtils.optJsonString(json, "adUserType");
    }

    /**
     * Adds each extra key only when its string is neither null nor "", on top of everything the
     * parent wrote.
     */
    @CallSuper
    @Override
    public final JSONObject toJSON() throws Exception {
        JSONObject json = super.toJSON();
        if (!TextUtils.isEmpty(sdkType)) {
            json.put("sdkType", sdkType);
        }
        if (!TextUtils.isEmpty(adNum)) {
            json.put("adNum", adNum);
        }
        if (!TextUtils.isEmpty(unlockTimes)) {
            json.put("unlockTimes", unlockTimes);
        }
        if (!TextUtils.isEmpty(showTimeMs)) {
            json.put("showTimeMs", showTimeMs);
        }
        if (!TextUtils.isEmpty(playFinish)) {
            json.put("playFinish", playFinish);
        }
        if (!TextUtils.isEmpty(adUserType)) {
            json.put("adUserType", adUserType);
        }
        return json;
    }

    /**
     * Private accessors that return or assign the fields directly with no checks.
     */
    private String getSdkType() {
        return sdkType;
    }

    private String getAdNum() {
        return adNum;
    }

    private String getUnlockTimes() {
        return unlockTimes;
    }

    private String getShowTimeMs() {
        return showTimeMs;
    }

    private void setPlayFinish(String playFinish) {
        this.playFinish = playFinish;
    }

    private void setAdUserType(String adUserType) {
        this.adUserType = adUserType;
    }

    private void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    private void setAdNum(String adNum) {
        this.adNum = adNum;
    }

    private void setUnlockTimes(String unlockTimes) {
        this.unlockTimes = unlockTimes;
    }

    private void setShowTimeMs(String showTimeMs) {
        this.showTimeMs = showTimeMs;
    }

    private String getPlayFinish() {
        return this.playFinish;
    }

    private String getAdUserType() {
        return this.adUserType;
    }

}
