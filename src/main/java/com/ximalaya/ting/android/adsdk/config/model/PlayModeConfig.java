/*
 * Adds a single int play mode to AdDisplayInfo, read from and written to the playMode key after
 * the base class's own JSON step.
 */
package com.ximalaya.ting.android.adsdk.config.model;

import androidx.annotation.CallSuper;

import org.json.JSONObject;

public final  class PlayModeConfig extends AdDisplayInfo {

    /**
     * 播放模式
     */
    public int playMode;

 

    private int getPlayMode() {
        return playMode;
    }

    @Override
    @CallSuper
    public final void fromJSON(JSONObject json) throws Exception {
        super.fromJSON(json);

        // optInt returns 0 for a missing or non-numeric key, and toJSON always writes the value
        // back, so the key reappears as 0.
        playMode = json.optInt("playMode");
    
    }

    @Override
    @CallSuper
    public final JSONObject toJSON() throws Exception {
        JSONObject json = super.toJSON();
        json.put("playMode", playMode);
        return json;
    }


    /**
     * 设置 播放模式
     *
     * @param play_mode 播放模式 int
     */
    private void setSubcategoryId(int play_mode) {
        this.playMode = play_mode;
    }

}
