/*
 * Holds the fields of one ad log record and converts them to and from JSON for reporting. A new
 * instance takes its appId from the SDK config when one is set; otherwise appId stays "0".
 * fromJSON fills the fields from a JSONObject. toJSON builds the outgoing object in two steps: it
 * copies extraData first, then writes the base fields on top and leaves out empty strings and null
 * numbers. The getters, setters and copy constructor are private, so outside code works through
 * the public fields and the two JSON methods.
 */
package com.ximalaya.ting.android.adsdk.config.model;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;

import java.util.Map;

import org.json.JSONObject;

public class AdLogInfo implements JsonSerializable {

    /**
     * appid
     */
    public String appId = "0";

    public String adItemId;

    public String responseId;

    public String logType;

    public String positionName;

    /**
     * Null means "not set": toJSON writes totalSeconds only when it is non-null, and the same
     * holds for finishSeconds.
     */
    @Nullable
    public Integer totalSeconds;

    @Nullable
    public Integer finishSeconds;

    public String positionId;

    public String adPlayVersion;

    /** 客户传递的自己业务的数据 */
    public String commonReportMap;

    /**
     * Outside code cannot set xuid directly. It is filled only by fromJSON or by the private
     * setter, and toJSON writes it only when it is non-empty.
     */
    private String xuid;

    // toJSON 时作为基础字段一并写入
    public Map<String, String> extraData;

    /**
     * If the SDK has no config object, appId keeps its field default of "0".
     */
    public AdLogInfo() {
        // 获取appid
        SDKConfig sdkConfig = XmAdSdk.getInstance().config;
        if (sdkConfig != null) {
            appId = sdkConfig.getAppId();
        }
    }

    private String getAdPlayVersion() {
        return adPlayVersion;
    }

    private String getAdItemId() {
        return adItemId;
    }

    @Nullable
    private Integer getTotalSeconds() {
        return totalSeconds;
    }

    @Nullable
    private Integer getFinishSeconds() {
        return finishSeconds;
    }

    private String getLogType() {
        return logType;
    }

    private String getPositionName() {
        return positionName;
    }

    private String getAppId() {
        return appId;
    }

    private String getPositionId() {
        return positionId;
    }

    private String getCommonReportMap() {
        return commonReportMap;
    }

    private String getXuid() {
        return xuid;
    }

    private String getResponseId() {
        return responseId;
    }

    private Map<String, String> getExtraData() {
        return extraData;
    }

    @CallSuper
    @Override
    public void fromJSON(JSONObject jsonObject) throws Exception {
        // optString returns "" when the key is absent, so a record read from JSON can end up with
        // an empty appId instead of the "0" default.
        appId = jsonObject.optString("appId");
        adItemId = AdCommonUtils.optJsonString(jsonObject, "adItemId");
        responseId = AdCommonUtils.optJsonString(jsonObject, "responseId");
        logType = AdCommonUtils.optJsonString(jsonObject, "logType");
        positionName = AdCommonUtils.optJsonString(jsonObject, "positionName");
        // optInt returns 0 for a missing or non-numeric key. After fromJSON, totalSeconds and
        // finishSeconds are therefore never null, so toJSON always writes them.
        totalSeconds = jsonObject.optInt("totalSeconds");
        finishSeconds = jsonObject.optInt("finishSeconds");
        positionId = AdCommonUtils.optJsonString(jsonObject, "positionId");
        adPlayVersion = AdCommonUtils.optJsonString(jsonObject, "adPlayVersion");
        xuid = AdCommonUtils.optJsonString(jsonObject, "xuid");
        commonReportMap = AdCommonUtils.optJsonString(jsonObject, "commonReportMap");
    }

    /**
     * The base fields are put after extraData has been copied, so a field that gets written
     * replaces an extraData entry with the same key. A field that is skipped leaves that entry in
     * place. Example: extraData {"appId":"x","adItemId":"y"} with appId "7" and an empty adItemId
     * gives {"appId":"7","adItemId":"y"}.
     */
    @CallSuper
    @Override
    public JSONObject toJSON() throws Exception {
        // extraData 为空时不能用来构造 JSONObject
        JSONObject jsonObject = AdCommonUtils.isMapEmpty(extraData) ? new JSONObject() : new JSONObject(extraData);
        // 必传
        jsonObject.put("appId", appId);
        if (!TextUtils.isEmpty(adItemId)) {
            jsonObject.put("adItemId", adItemId);
        }
        if (!TextUtils.isEmpty(responseId)) {
            jsonObject.put("responseId", responseId);
        }
        if (!TextUtils.isEmpty(logType)) {
            jsonObject.put("logType", logType);
        }
        if (!TextUtils.isEmpty(positionName)) {
            jsonObject.put("positionName", positionName);
        }
        if (totalSeconds != null) {
            jsonObject.put("totalSeconds", totalSeconds.intValue());
        }
        if (finishSeconds != null) {
            jsonObject.put("finishSeconds", finishSeconds.intValue());
        }
        if (!TextUtils.isEmpty(positionId)) {
            jsonObject.put("positionId", positionId);
        }
        if (!TextUtils.isEmpty(adPlayVersion)) {
            jsonObject.put("adPlayVersion", adPlayVersion);
        }
        if (!TextUtils.isEmpty(xuid)) {
            jsonObject.put("xuid", xuid);
        }
        if (! TextUtils.isEmpty(commonReportMap)) {
            jsonObject.put("commonReportMap", commonReportMap);
        }

        return jsonObject;
    }

    private void setAdPlayVersion(String adPlayVersion) {
        this.adPlayVersion = adPlayVersion;
    }

    private void setAdItemId(String adItemId) {
        this.adItemId = adItemId;
    }

    private void setLogType(String logType) {
        this.logType = logType;
    }

    private void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    private void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    private void setCommonReportMap(String commonReportMap) {
        this.commonReportMap = commonReportMap;
    }

    private void setXuid(String xuid) {
        this.xuid = xuid;
    }

    private void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    private void setTotalSeconds(@NonNull Integer totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    private void setFinishSeconds(@NonNull Integer finishSeconds) {
        this.finishSeconds = finishSeconds;
    }

    private void setExtraData(Map<String, String> extraData) {
        this.extraData = extraData;
    }

    /** 开始复制 */
    private AdLogInfo(AdLogInfo other) {
        appId = other.appId;
        adItemId = other.adItemId;
        logType = other.logType;
        positionName = other.positionName;
        totalSeconds = other.totalSeconds;
        finishSeconds = other.finishSeconds;

        // Null durations become 0, and finishSeconds is capped at totalSeconds. Example: total 30
        // and finish 45 give finish 30; a null total with finish 10 gives total 0, then finish 0.
        if (totalSeconds == null) totalSeconds = 0;
        if (finishSeconds == null) finishSeconds = 0;
        if (finishSeconds > totalSeconds) finishSeconds = totalSeconds;

        positionId = other.positionId;
        adPlayVersion = other.adPlayVersion;
        commonReportMap = other.commonReportMap;
    }
}
