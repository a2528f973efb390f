package com.ximalaya.ting.android.adsdk.cache;

/**
 * 缓存回调接口
 */
public interface ProxyCacheCallback {
    
    /**
     * 缓存成功
     */
    void onSuccess();
    
    /**
     * 缓存失败
     */
    void onFailure();
}
