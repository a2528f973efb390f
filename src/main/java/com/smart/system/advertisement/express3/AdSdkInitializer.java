/*
 * Initializes the TTMediationAdSdk the first time initialize is called, using a config built from
 * the given app id and name, the device's Android ID as publisher id, and the debug-log switch
 * from AdDebugConfig. The config also carries a privacy config that fetches the OAID from
 * JJAdManager whenever the SDK asks for it. A static flag makes any later call a no-op, even when
 * it passes different arguments.
 */
package com.smart.system.advertisement.express3;

import android.content.Context;
import android.provider.Settings;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTPrivacyConfig;
import com.bytedance.msdk.api.UserInfoForSegment;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.log.AdDebugConfig;

import java.util.HashMap;
import java.util.Map;

public class AdSdkInitializer {
    /**
     * Set only after TTMediationAdSdk.initialize returns, so if that call throws, the flag stays
     * false and the next initialize call tries again.
     */
    private static boolean initialized;

    public static void initialize(Context context, String appId, String appName) {
        initOnce(context, appId, appName);
    }

    private static void initOnce(Context context, String appId, String appName) {
        if (!initialized) {
            //在init中主动调用-穿山甲SDK初始化
            TTMediationAdSdk.initialize(context, buildConfig(context, appId, appName));
            initialized = true;
        }
    }

    private static TTAdConfig buildConfig(Context context, String appId, String appName) {
        //设置部分用户信息，存入TTUserInfoForSegment对象
        UserInfoForSegment ttUserInfoForSegment = new UserInfoForSegment();
        ttUserInfoForSegment.setUserId("msdk demo");
        ttUserInfoForSegment.setGender("male");
        ttUserInfoForSegment.setChannel("msdk channel");
        ttUserInfoForSegment.setSubChannel("msdk sub channel");
        ttUserInfoForSegment.setAge(999);
        ttUserInfoForSegment.setUserValueGroup("msdk demo user value group");
        Map<String, String> customInfos = new HashMap<>();
        customInfos.put("aaaa", "test111");
        customInfos.put("bbbb", "test222");
        ttUserInfoForSegment.setCustomInfos(customInfos);

        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .openAdnTest(false)
                .isPanglePaid(false)
                .setPublisherDid(getAndroidId(context))
                .openDebugLog(AdDebugConfig.isDebug())
                .usePangleTextureView(true)
                .setPangleTitleBarTheme(1)
                //是否允许sdk展示通知栏提示
                .allowPangleShowNotify(true)
                .allowPangleShowPageWhenScreenLock(true)
                //允许直接下载的网络类型
                .setPangleDirectDownloadNetworkType(new int[]{4, 3, 5})
                .needPangleClearTaskReset(new String[]{})
                //隐私合规相关配置
                .setPrivacyConfig(new TTPrivacyConfig() {
                    // The OAID is read from JJAdManager on each SDK request rather than captured
                    // at build time, so a value set after initialization is still picked up.
                    @Override
                    public String getDevOaid() {
                        return JJAdManager.getInstance().getmOaid();
                    }
                })
                .build();
    }

    /**
     * Returns null if the settings lookup throws (the exception is only printed) or if no value is
     * stored; the builder then receives null as the publisher id.
     */
    public static String getAndroidId(Context context) {
        String ANDROID_ID = null;
        try {
            ANDROID_ID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ANDROID_ID;
    }
}
