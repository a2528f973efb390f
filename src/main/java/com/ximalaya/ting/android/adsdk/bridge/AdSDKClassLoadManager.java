/*
 * Holds one shared instance through a nested holder class, so the instance is built only when
 * getInstance first runs. init replaces the stored loader, the latest call wins, and passing null
 * brings back the fallback.
 */
package com.ximalaya.ting.android.adsdk.bridge;

/**
 * 保存广告SDK使用的ClassLoader，未初始化时使用本类自身的ClassLoader。
 */
public class AdSDKClassLoadManager {

    private ClassLoader classLoader;

    private AdSDKClassLoadManager() {

    }

    public static AdSDKClassLoadManager getInstance() {
        return SingletonHolder.instance;
    }

    static final class SingletonHolder {
        private static final AdSDKClassLoadManager instance = new AdSDKClassLoadManager();

        private SingletonHolder() {
        }
    }


    public ClassLoader getClassLoader() {
        if(classLoader == null) {
            return  AdSDKClassLoadManager.class.getClassLoader();
        }
        return classLoader;
    }

    /**
     * It can be called at any time; classes already loaded through the earlier loader are not
     * affected.
     */
    public void init(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }
}
