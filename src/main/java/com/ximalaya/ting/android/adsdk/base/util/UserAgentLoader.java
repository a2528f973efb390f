/*
 * Runs on a TaskManager thread, loading the WebSettings user agent and saving it through
 * DeviceUtils.saveUserAgent, which ignores empty values.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.content.Context;

/**
 * 获取UA信息并缓存
 */
final class UserAgentLoader implements Runnable {
    final Context context;

    UserAgentLoader(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        String ua = DeviceUtils.loadUserAgentFromWebSettings(context);
        DeviceUtils.saveUserAgent(context,ua);
    }
}
