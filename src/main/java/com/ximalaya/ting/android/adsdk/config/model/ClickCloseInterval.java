/*
 * Adds three long values (a click time, a close time and an interval) to what AdDisplayInfo
 * already handles. fromJSON and toJSON each run the base class step first and then read or write
 * these three keys, using the same key names in both directions.
 */
package com.ximalaya.ting.android.adsdk.config.model;

import androidx.annotation.CallSuper;

import org.json.JSONObject;

public final  class ClickCloseInterval extends AdDisplayInfo {

    /**
     * 点击时间
     */
    public long clickTime;


    /**
     * 关闭时间
     */
    public long closeTime;

 /**
     * 间隔时间
     */
    public long intervalTime;


    private long getClickTime() {
        return clickTime;
    }

    private long getCloseTime() {
        return closeTime;
    }

    private long getIntervalTime() {
        return intervalTime;
    }

    @Override
    @CallSuper
    public final void fromJSON(JSONObject json) throws Exception {
        super.fromJSON(json);

        // optLong yields 0 when a key is missing or not numeric, so an absent value cannot be told
        // apart from an explicit 0.
        clickTime = json.optLong("clickTime");
        closeTime = json.optLong("closeTime");
        intervalTime = json.optLong("intervalTime");
    }

    @Override
    @CallSuper
    public final JSONObject toJSON() throws Exception {
        JSONObject json = super.toJSON();
    
        // All three keys are written even when zero: parsing {} and serialising again gives
        // clickTime, closeTime and intervalTime each set to 0.
        json.put("clickTime",clickTime);
        json.put("closeTime",closeTime);
        json.put("intervalTime",intervalTime);

        return json;
    }


    /**
     * 设置 点击时间
     *
     * @param record_time 点击时间 long
     */
    private void setRecordTime(long record_time) {
        this.clickTime = record_time;
    }

  
    /**
     * 设置 关闭时间
     *
     * @param closeTime 关闭时间 long
     */
    private void setCloseTime(long closeTime) {
        this.closeTime = closeTime;
    }

  
    /**
     * 设置 间隔时间
     *
     * @param intervalTime 间隔时间 long
     */
    private void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }
}
