/*
 * Header map preloaded with one User-Agent entry from the device user agent. If reading it throws,
 * the map stays empty and requests go without it.
 */
package com.ximalaya.ting.android.adsdk.click;

import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.XmAdSdk.InstanceHolder;

import java.util.HashMap;

final class UserAgentHeaders extends HashMap<String,String> {
    UserAgentHeaders() throws Error {
        try {
            put("User-Agent", DeviceUtils.getUserAgent(InstanceHolder.getInstance().context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
