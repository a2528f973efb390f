/*
 * Collects the string keys under which preference values are stored, such as the app start count,
 * the WebView user agent and the OS version saved with it, the status bar height and a device
 * token.
 */
package com.ximalaya.ting.android.adsdk.base;

/**
 * preference key的集合
 */
public interface PrefKeys {

    String appStartCount = "app_start_count";
    String webviewUseAgent = "key_webview_use_agent";
    String webviewUseagentSaveOsVersion = "key_webview_useagent_save_os_version";
    // 记录最新一次的摇一摇的时间
    String showInteractiveSensorDate = "key_show_interactive_sensor_date";
    // 状态栏高度
    String statusBarHeight = "status_bar_height";
    // 设备token
    String deviceToken = "device_token";
    // 广告本地数据
    String sdkAdLocal = "sdk_ad_local";
}
