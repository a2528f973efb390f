/*
 * Holds the result of a remote SDK query. It keeps the response code and message, plus a component
 * id, download url, jar version and force-update flag read from the data object.
 */
package com.ximalaya.ting.android.adsdk.loader.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteSdkInfo {

    public RemoteSdkInfo() {
        super();
    }

    /**
     * -1 marks a response not yet parsed; parseResponse overwrites it.
     */
    public int ret = -1;
    public String msg;
    public int comId;
    public String url;
    public String jarVersion;
    public boolean forceUpdate;

    public void parseResponse(int ret, String msg, JSONObject dataJson) {
        this.ret = ret;
        this.msg = msg;
        // With null data only ret and msg are set, and the other fields keep their defaults.
        if (dataJson == null) {
            return;
        }

        // Keys are read in order, and a missing or mistyped key stops parsing: earlier fields keep
        // their new values and later ones their defaults. For example, without "jarVersion", comId
        // and url are set but forceUpdate stays false.
        try {
            comId = dataJson.getInt("comId");
            url = dataJson.getString("url");
            jarVersion = dataJson.getString("jarVersion");
            forceUpdate = dataJson.getBoolean("forceUpdate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        return "RemoteSdkInfo{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", comId=" + comId +
                ", url='" + url + '\'' +
                ", jarVersion='" + jarVersion + '\'' +
                ", forceUpdate=" + forceUpdate +
                '}';
    }
}
