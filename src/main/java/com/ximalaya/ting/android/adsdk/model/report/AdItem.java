/*
 * An ad entry with an expiry time and a unique nonce, serialized to and from JSON under the keys
 * "expireTime" and "nonce". Its raw Comparable implementation orders entries by expiry time, so
 * sorting a list of them puts the earliest-expiring entry first.
 */
package com.ximalaya.ting.android.adsdk.model.report;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import org.json.JSONObject;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

/**
 * description 带过期时间的广告条目
 */

public class AdItem implements JsonSerializable, Comparable {

    /**
     * 失效时间
     */
    public long expireTime;

    /**
     * 广告唯一标识
     */
    public String nonce;

    public AdItem() {}

    private long getExpireTime() {
        return expireTime;
    }

    private String getNonce() {
        return nonce;
    }

    /**
     * 默认排序是按广告过期时间先后来排列
     */
    @Override
    public int compareTo(@NonNull Object o) {
        // The raw Comparable accepts any Object, so passing anything other than an AdItem throws
        // ClassCastException.
        return compareByExpireTime((AdItem) o);
    }

    @CallSuper
    @Override
    public void fromJSON(JSONObject json) throws Exception {
        this.expireTime = json.optLong("expireTime");
        this.nonce = AdCommonUtils.optJsonString(json, "nonce");
    }

    @CallSuper
    @Override
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("expireTime", expireTime);
        json.put("nonce", nonce);
        return json;
    }

    private AdItem(long expireTime, String nonce) {
        this.expireTime = expireTime;
        this.nonce = nonce;
    }

    private void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    private void setNonce(String nonce) {
        this.nonce = nonce;
    }

    private int compareByExpireTime(@NonNull AdItem o) {
        // Only the sign of the difference is used: expireTime 1000 against 2500 gives -1500 and
        // returns -1, and equal times return 0.
        long comResult = this.expireTime - o.expireTime;
        if (comResult > 0) {
            return 1;
        } else if (comResult < 0) {
            return -1;
        }
        return 0;
    }
}
