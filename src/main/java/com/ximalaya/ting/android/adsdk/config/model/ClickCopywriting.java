/*
 * Adds a copy text string and a click time to AdDisplayInfo. fromJSON reads them after the base
 * class parse, and toJSON writes them into the object the base class returns.
 */
package com.ximalaya.ting.android.adsdk.config.model;

import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import org.json.JSONObject;

public final  class ClickCopywriting extends AdDisplayInfo {

    /**
     * 文案
     */
    public String copywriting;


    /**
     * 点击时间
     */
    public long clickTime;

    private String getCopywriting() {
        return copywriting;
    }

    private long getClickTime() {
        return clickTime;
    }

    @Override
    @CallSuper
    public final void fromJSON(JSONObject json) throws Exception {
        super.fromJSON(json);

        copywriting = AdCommonUtils.optJsonString(json, "copywriting");
        clickTime = json.optLong("clickTime");
    }

    @Override
    @CallSuper
    public final JSONObject toJSON() throws Exception {
        JSONObject json = super.toJSON();
        // TextUtils.isEmpty is true for both null and "", so either one leaves the copywriting key
        // out. A value of "" therefore does not survive a parse-and-serialise round trip.
        if (!TextUtils.isEmpty(copywriting)) {
            json.put("copywriting", copywriting);
        }
        // Written unconditionally, unlike copywriting, so a click time that was read as 0 is
        // written back as 0.
        json.put("clickTime", clickTime);

        return json;
    }


    /**
     * 设置 文案
     *
     * @param copywriting 文案 String
     */
    private void setAdPlayVersion(String copywriting) {
        this.copywriting = copywriting;
    }

  
    /**
     * 设置 点击时间
     *
     * @param click_time 点击时间 long
     */
    private void setRecordTime(long click_time) {
        this.clickTime = click_time;
    }

  
}
