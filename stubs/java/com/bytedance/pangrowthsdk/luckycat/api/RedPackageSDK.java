/* Stand-in for the closed pangrowth/luckycat SDK: its event log and its sign-in. Sign-in is not rebuilt: every attempt is recorded and
 * answered as failed, so no claim ever passes through it as a signed-in user. */
package com.bytedance.pangrowthsdk.luckycat.api;

import android.app.Activity;

import com.bytedance.pangrowthsdk.luckycat.api.basic.login.IRedLoginCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RedPackageSDK {
    /** Events as "name json", and sign-in attempts as their extras. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> LOGINS = Collections.synchronizedList(new ArrayList<>());

    public static void onEventV3(String event, JSONObject params) {
        EVENTS.add(event + " " + params);
    }

    public static void login(Activity activity, Map<String, String> extra, IRedLoginCallback callback) {
        LOGINS.add(extra);
        if (callback != null) callback.onFailed();
    }
}
