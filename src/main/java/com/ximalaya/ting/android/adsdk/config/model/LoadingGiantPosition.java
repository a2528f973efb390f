/*
 * Stores an X/Y position as floats plus an int status. These map to the JSON keys x, y and
 * loading_giant_status rather than to the field names. fromJSON runs the base class parse first,
 * and toJSON adds these keys to the object the base class returns.
 */
package com.ximalaya.ting.android.adsdk.config.model;

import androidx.annotation.CallSuper;

import org.json.JSONObject;

public final  class LoadingGiantPosition extends AdDisplayInfo {

    /**
     * X轴坐标
     */
    public float positionX;


    /**
     * Y轴坐标
     */
    public float positionY;


    public int loadingGiantStatus;


    private float getPositionX() {
        return positionX;
    }

    private float getPositionY() {
        return positionY;
    }

    private int getLoadingGiantStatus() {
        return loadingGiantStatus;
    }

    @Override
    @CallSuper
    public final void fromJSON(JSONObject json) throws Exception {
        super.fromJSON(json);

        // optDouble falls back to 0 for a missing or non-numeric key. The cast to float rounds the
        // value, so 1.23456789 is stored as about 1.2345679.
        positionX = (float) json.optDouble("x", 0);
        positionY = (float) json.optDouble("y", 0);
        loadingGiantStatus = json.optInt("loading_giant_status");
    }

    @Override
    @CallSuper
    public final JSONObject toJSON() throws Exception {
        JSONObject json = super.toJSON();
        // JSONObject rejects NaN and infinite values
        if (!Double.isInfinite(positionX) && !Double.isNaN(positionX)) {
            // The float widens exactly to double, so 0.1f is put as 0.10000000149011612. Reading
            // that back and casting to float restores the same 0.1f.
            json.put("x", positionX);
        }
        if (!Double.isInfinite(positionY) && !Double.isNaN(positionY)) {
            json.put("y", positionY);
        }
        // Always written; a missing status key was read as 0, so it comes back as 0.
        json.put("loading_giant_status", loadingGiantStatus);

        return json;
    }


    /**
     * 设置 X轴坐标
     *
     * @param x X轴坐标 float
     */
    private void setPositionX(float x) {
        this.positionX = x;
    }

  
    /**
     * 设置 Y轴坐标
     *
     * @param y Y轴坐标 float
     */
    private void setPositionY(float y) {
        this.positionY = y;
    }

  
    /**
     * 设置 loadingGiantStatus
     *
     * @param loading_giant_status loadingGiantStatus int
     */
    private void setSubcategoryId(int loading_giant_status) {
        this.loadingGiantStatus = loading_giant_status;
    }
}
