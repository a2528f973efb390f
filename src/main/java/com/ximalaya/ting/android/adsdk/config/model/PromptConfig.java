/*
 * Holds twelve optional String values on top of AdDisplayInfo, each under the JSON key spelled the
 * same as its field. fromJSON reads all of them through AdCommonUtils.optJsonString once the base
 * class parse is done. toJSON writes each one only when it is neither null nor empty. The key
 * names are repeated in both methods, so renaming or adding a field means editing both places
 * identically, or a round trip loses that value.
 */
package com.ximalaya.ting.android.adsdk.config.model;

import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import org.json.JSONObject;

public final  class PromptConfig extends AdDisplayInfo {

    public String prompt;


    public String promptTip;

    public String promptPopup;


    public String skipAd;


    public String skipTime;

     public String promptSuc;


    public String promptPlay;

 /**
     * 来源场景
     */
    public String showSource;


    public String promptObType;


      public String promptShowType;


    /**
     * Kept as a String like every other field here, so any caller that needs a number must parse
     * it itself.
     */
    public String increaseFreeTime;


    public String forwardVideoTime;


    private String getShowSource() {
        return showSource;
    }

    private String getPromptObType() {
        return promptObType;
    }

    private String getPrompt() {
        return prompt;
    }

    private String getPromptTip() {
        return promptTip;
    }

    private String getPromptPopup() {
        return promptPopup;
    }

    private String getSkipAd() {
        return skipAd;
    }

    private String getSkipTime() {
        return skipTime;
    }

    private String getPromptSuc() {
        return promptSuc;
    }

    private String getPromptPlay() {
        return promptPlay;
    }

    private String getPromptShowType() {
        return promptShowType;
    }

    private String getIncreaseFreeTime() {
        return increaseFreeTime;
    }

    private String getForwardVideoTime() {
        return forwardVideoTime;
    }

    @Override
    @CallSuper
    public final void fromJSON(JSONObject json) throws Exception {
        // The base class parse runs before any of the twelve fields is assigned.
        super.fromJSON(json);

        // Every field is reassigned on each call, so a second fromJSON replaces all twelve values
        // instead of merging with earlier ones.
        prompt = AdCommonUtils.optJsonString(json, "prompt");
        promptTip = AdCommonUtils.optJsonString(json, "promptTip");
        promptPopup =  AdCommonUtils.optJsonString(json, "promptPopup");
        skipAd =AdCommonUtils.optJsonString(json, "skipAd");
        skipTime = AdCommonUtils.optJsonString(json, "skipTime");
        promptSuc =  AdCommonUtils.optJsonString(json, "promptSuc");
        promptPlay =  AdCommonUtils.optJsonString(json, "promptPlay");
        showSource =  AdCommonUtils.optJsonString(json, "showSource");
        promptObType =  AdCommonUtils.optJsonString(json, "promptObType");
        promptShowType = AdCommonUtils.optJsonString(json, "promptShowType");
        increaseFreeTime =  AdCommonUtils.optJsonString(json, "increaseFreeTime");
        forwardVideoTime =  AdCommonUtils.optJsonString(json, "forwardVideoTime");
    }

    @Override
    @CallSuper
    public final JSONObject toJSON() throws Exception {
        // These keys are added to the object the base class built, so if it already holds one of
        // these names, put replaces that value.
        JSONObject json = super.toJSON();
    
        // Each field is skipped when null or empty. For example, prompt = "" with promptTip =
        // "tip" writes only promptTip of the two, so an empty string is not preserved across a
        // round trip.
        if (!TextUtils.isEmpty(prompt)) {
            json.put("prompt", prompt);
        }
        if (!TextUtils.isEmpty(promptTip)) {
            json.put("promptTip", promptTip);
        }
        if (!TextUtils.isEmpty(promptPopup)) {
            json.put("promptPopup", promptPopup);
        }
        if (!TextUtils.isEmpty(skipAd)) {
            json.put("skipAd", skipAd);
        }
        if (!TextUtils.isEmpty(skipTime)) {
            json.put("skipTime", skipTime);
        }
        if (!TextUtils.isEmpty(promptSuc)) {
            json.put("promptSuc", promptSuc);
        }
        if (!TextUtils.isEmpty(promptPlay)) {
            json.put("promptPlay", promptPlay);
        }
        if (!TextUtils.isEmpty(showSource)) {
            json.put("showSource", showSource);
        }
        if (!TextUtils.isEmpty(promptObType)) {
            json.put("promptObType", promptObType);
        }
        if (!TextUtils.isEmpty(promptShowType)) {
            json.put("promptShowType", promptShowType);
        }
        if (!TextUtils.isEmpty(increaseFreeTime)) {
            json.put("increaseFreeTime", increaseFreeTime);
        }
        if (!TextUtils.isEmpty(forwardVideoTime)) {
            json.put("forwardVideoTime", forwardVideoTime);
        }

        return json;
    }


    /**
     * 设置 来源场景
     *
     * @param open_prompt 来源场景 String
     */
    private void setAdPlayVersion(String open_prompt) {
        // Changes only the in-memory showSource field; toJSON still leaves it out if the new value
        // is null or empty.
        this.showSource = open_prompt;
    }

  
   

    /**
     * 设置 promptObType
     *
     * @param prompt_style promptObType String
     */
    private void setAdItemId(String prompt_style) {
        this.promptObType = prompt_style;
    }

  
    /**
     * 设置 prompt
     *
     * @param status prompt String
     */
    private void setLogType(String status) {
        this.prompt = status;
    }

  
    /**
     * 设置 promptTip
     *
     * @param prompt_time promptTip String
     */
    private void setPositionName(String prompt_time) {
        this.promptTip = prompt_time;
    }

  
    /**
     * 设置 promptPopup
     *
     * @param skip_time promptPopup String
     */
    private void setAppId(String skip_time) {
        this.promptPopup = skip_time;
    }

  
    /**
     * 设置 skipAd
     *
     * @param play_ob_type skipAd String
     */
    private void setPositionId(String play_ob_type) {
        this.skipAd = play_ob_type;
    }

  
    /**
     * 设置 skipTime
     *
     * @param propmt_popup skipTime String
     */
    private void setCommonReportMap(String propmt_popup) {
        // The value is stored with no format check, and toJSON writes it as given under the
        // skipTime key.
        this.skipTime = propmt_popup;
    }

  
    /**
     * 设置 promptSuc
     *
     * @param stopPromptShowType promptSuc String
     */
    private void setXuid(String stopPromptShowType) {
        this.promptSuc = stopPromptShowType;
    }

  
    /**
     * 设置 promptPlay
     *
     * @param category_id promptPlay String
     */
    private void setResponseId(String category_id) {
        this.promptPlay = category_id;
    }

  
    /**
     * 设置 promptShowType
     *
     * @param stopPromptShowType promptShowType String
     */
    private void setRadioId(String stopPromptShowType) {
        this.promptShowType = stopPromptShowType;
    }

  
    /**
     * 设置 increaseFreeTime
     *
     * @param increase_free_time increaseFreeTime String
     */
    private void setSourceId(String increase_free_time) {
        this.increaseFreeTime = increase_free_time;
    }

  
    /**
     * 设置 forwardVideoTime
     *
     * @param forward_video_time forwardVideoTime String
     */
    private void setAdpr(String forward_video_time) {
        // Like the other setters, this touches one field, and the JSON only reflects it once
        // toJSON is called again.
        this.forwardVideoTime = forward_video_time;
    }

  
}
