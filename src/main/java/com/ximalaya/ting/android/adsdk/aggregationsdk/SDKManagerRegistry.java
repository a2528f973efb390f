/*
 * Maps a mediation type number to a BaseSDKManager and caches the result per type, so later calls
 * for that type return the stored instance. Types 1, 2 and 4 load an adapter class by name through
 * reflection, and type 3 builds XmAdSdkAdapter directly. Any failure, and any unknown type, falls
 * back to FallbackSDKManager.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.XmAdSdkAdapter;
import com.ximalaya.ting.android.adsdk.adapter.base.sdk.BaseSDKManager;
import com.ximalaya.ting.android.adsdk.adapter.base.sdk.FallbackSDKManager;

import java.util.HashMap;

public final class SDKManagerRegistry {

    private static final HashMap<Integer, ? super BaseSDKManager> managerCache = new HashMap<>();

    /**
     * 获取对应标准的 SDKManager
     * 如果没有成功，则返回兜底流量的Manager
     *
     * @return BaseSDKManager
     */
    public static BaseSDKManager getManager(int type) {
        BaseSDKManager manager = (BaseSDKManager) managerCache.get(type);
        if (manager != null) {
            return manager;
        }
        BaseSDKManager createdManager = null;
        try {
            // Two kinds of error reach this catch from createManager: reflection errors other than
            // ClassNotFoundException, and the RuntimeException thrown in debug mode for an unknown
            // type.
            createdManager = createManager(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 其它兜底策略
        if (createdManager == null) {
            createdManager = new FallbackSDKManager();
        }
        // The fallback is cached as well, so a type whose adapter could not be created keeps
        // getting the fallback for as long as this static cache lives.
        managerCache.put(type, createdManager);
        return createdManager;
    }

    /**
     * 创建SDKManager，第三方适配器通过反射加载
     */
    private static <T extends BaseSDKManager> T createManager(int type) throws Exception {
        switch (type) {
            case 2:
                try {
                    Class adapterClazz = Class.forName("com.ximalaya.ting.android.adsdk.CSJSDKManager");
                    // A missing class raises ClassNotFoundException, which is caught below and
                    // then breaks out to the null return. Instantiation errors are thrown on to
                    // the caller instead.
                    return (T) adapterClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Class adapterClazz = Class.forName("com.ximalaya.ting.android.adsdk.GDTSDKManager");
                    return (T) adapterClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                return (T) new XmAdSdkAdapter();
            case 4:
                try {
                    Class adapterClazz = Class.forName("com.ximalaya.ting.android.adsdk.JADSDKManager");
                    return (T) adapterClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                if (XmAdSdk.InstanceHolder.getInstance().isDebug()) {
                    throw new RuntimeException("暂不支持此媒体 = " + type);
                }
                break;
        }
        return null;
    }
}
