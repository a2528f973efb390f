/*
 * Holds a landing-page resource record tied to an ad: its id, time window, priority, domain,
 * resource id and preload flag. A record comes either from fromAdModel, which copies the id,
 * window and resource id out of an ad adapter model, or from fromJSON. toJSON writes the same keys
 * back, so a record can round-trip through stored JSON.
 */
package com.ximalaya.ting.android.adsdk.landingpage;

import android.text.TextUtils;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;

import org.json.JSONObject;

public class LandingPageResData implements JsonSerializable {

    int adId;
    private long startAt;
    long endAt;
    private int priority;
    private String landingPageDomainName;
    public long landingPageResId;
    public boolean isPreload;

    private int getAdId() {
        return adId;
    }

    private long getStartAt() {
        return startAt;
    }

    private long getEndAt() {
        return endAt;
    }

    private int getPriority() {
        return priority;
    }

    private String getLandingPageDomainName() {
        return landingPageDomainName;
    }

    private long getLandingPageResId() {
        return landingPageResId;
    }

    private boolean isPreload() {
        return isPreload;
    }

    /**
     * Sets the preload flag; both fromJSON and toJSON carry it, so a marked record stays marked
     * after a round trip.
     */
    private void markPreloaded() {
        isPreload = true;
    }

    /**
     * Marked CallSuper so a subclass that adds its own keys must still call this to restore the
     * base fields.
     */
    @Override
    @CallSuper
    public void fromJSON(JSONObject json) throws Exception {
        // Missing keys fall back to 0 or false through the opt getters, so a partial object still
        // yields a record instead of throwing.
        adId = json.optInt("adId");
        startAt = json.optLong("startAt");
        endAt = json.optLong("endAt");
        priority = json.optInt("priority");
        landingPageDomainName = AdCommonUtils.optJsonString(json, "landingPageDomainName");
        landingPageResId = json.optLong("landingPageResId");
        isPreload = json.optBoolean("isPreload");
    }

    @Override
    @CallSuper
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("adId", adId);
        json.put("startAt", startAt);
        json.put("endAt", endAt);
        json.put("priority", priority);
        // A null or empty domain is left out of the JSON entirely rather than stored as an empty
        // value.
        if (!TextUtils.isEmpty(landingPageDomainName)) {
            json.put("landingPageDomainName", landingPageDomainName);
        }
        json.put("landingPageResId", landingPageResId);
        json.put("isPreload", isPreload);
        return json;
    }

    @Override
    public String toString() {
        // Prints only the ad id and resource id, enough to tell records apart in logs.
        return "LandingPageResData{" +
                "adId=" + adId +
                ", landingPageResId=" + landingPageResId +
                '}';
    }

    private void setAdId(int adId) {
        this.adId = adId;
    }

    private void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    private void setLandingPageResId(long landingPageResId) {
        this.landingPageResId = landingPageResId;
    }

    private void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    private void setPriority(int priority) {
        this.priority = priority;
    }

    private void setLandingPageDomainName(String landingPageDomainName) {
        this.landingPageDomainName = landingPageDomainName;
    }

    public static LandingPageResData fromAdModel(AdSDKAdapterModel adSDKAdapterModel) {
        // A resource id of zero or less means the ad has no landing-page resource; for example,
        // landingPageResId 0 gives null, so callers must null-check.
        if (adSDKAdapterModel == null || adSDKAdapterModel.getLandingPageResId() <= 0) {
            return null;
        }
        LandingPageResData data = new LandingPageResData();
        data.setAdId(adSDKAdapterModel.getAdid());
        data.setStartAt(adSDKAdapterModel.getStartAt());
        data.setEndAt(adSDKAdapterModel.getEndAt());
        data.setLandingPageResId(adSDKAdapterModel.getLandingPageResId());
        // Priority, domain and preload are not copied and stay at 0, null and false.
        return data;
    }
}
