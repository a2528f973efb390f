package com.ximalaya.ting.android.adsdk.cache;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IHttpProxyCacheServer;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.landingpage.DataCallback;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 缓存助手类
 * 提供统一的缓存管理和URL代理服务
 */
public final class ProxyCacheHelper {
    
    /**
     * Shared by every method here and read at call time; null until initProxyServer's task or
     * setProxyServer assigns it.
     */
    public static IHttpProxyCacheServer proxyServer;
    
    private static IHttpProxyCacheServer setProxyServer(IHttpProxyCacheServer server) {
        proxyServer = server;
        return server;
    }
    
    /**
     * 获取HTTP播放URL
     * 优先使用本地缓存，其次使用代理URL
     */
    private static String resolveHttpPlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String playUrl = url;
        // Only strings starting with "http" go on to the cache and the proxy; a local path such as
        // "/sdcard/a.mp4" comes back unchanged.
        if (!url.startsWith("http")) {
            return playUrl;
        }

        if (TextUtils.isEmpty(url)) {
            return playUrl;
        }
        // 首先检查是否有缓存的本地文件
        String cachedPath = PreloadAdManager.getInstance().getCachedPath(url);
        // A recorded path counts only while its file still exists; a deleted file falls through to
        // the proxy.
        if (!TextUtils.isEmpty(cachedPath) && new File(cachedPath).exists()) {
            return cachedPath;
        }
        
        // 使用代理URL
        if (proxyServer != null) {
            playUrl = proxyServer.getProxyUrl(url);
        }
        if (playUrl != null && playUrl.startsWith("file://")) {
            return playUrl.replace("file://", "");
        }
        return playUrl;
    }
    
    /**
     * 获取播放URL
     * 优先使用本地缓存，其次使用代理URL
     */
    private static String resolvePlayUrl(String url) {
        // Like resolveHttpPlayUrl but with no scheme test: any non-empty string is looked up in
        // the preload cache and then offered to the proxy.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        
        String playUrl = url;
        
        // 首先检查是否有缓存的本地文件
        String cachedPath = PreloadAdManager.getInstance().getCachedPath(url);
        if (!TextUtils.isEmpty(cachedPath) && new File(cachedPath).exists()) {
            return cachedPath;
        }
        
        // 使用代理URL
        if (proxyServer != null) {
            playUrl = proxyServer.getProxyUrl(url);
        }
        if (playUrl != null && playUrl.startsWith("file://")) {
            return playUrl.replace("file://", "");
        }
        return playUrl;
    }
    
    /**
     * 获取代理URL
     */
    private static String resolveProxyUrl(String url) {
        // No empty check and no preload lookup: the URL, even null, goes straight to the proxy, or
        // is returned as-is when there is no proxy.
        String proxyUrl = url;

        // 使用代理URL
        if (proxyServer != null) {
            proxyUrl = proxyServer.getProxyUrl(url);
        }
        if (proxyUrl != null && proxyUrl.startsWith("file://")) {
            return proxyUrl.replace("file://", "");
        }
        return proxyUrl;
    }

    /**
     * 在后台线程中初始化代理服务器
     */
    public static void initProxyServer(Context context) {
        // Returns before the server exists; calls made in the meantime see a null proxyServer.
        TaskManager.getInstance().runNormal(new Runnable() {
            @Override
            public void run() {
                proxyServer = ImportSDKHelper.getHttpProxyCacheServerNoCache(context);
            }
        });
    }
    
    /**
     * 获取代理服务器
     */
    @Nullable
    public static IHttpProxyCacheServer getProxyServer() {
        return proxyServer;
    }
    
    /**
     * 预下载URL
     */
    private static void prefetchUrl(String url, ProxyCacheCallback callback) {
        Set<String> urlSet = new HashSet<>();
        urlSet.add(url);
        PreloadAdManager.getInstance().downloadUrls(urlSet, new DataCallback() {
            @Override
            public void onParams(@Nullable Map<String, String> paramsMap) {
                if (callback != null && !AdCommonUtils.isMapEmpty(paramsMap) && paramsMap.containsKey(url)) {
                    paramsMap.get(url);
                }
            }
        });
    }
    
    /**
     * 检查URL是否已缓存
     * 先检查代理服务器，再检查本地缓存文件是否存在
     */
    private static boolean isUrlCached(String url) {
        if (proxyServer != null) {
            if (proxyServer.isCached(url)) {
                return true;
            }
        }
        String cachedPath = PreloadAdManager.getInstance().getCachedPath(url);
        return !TextUtils.isEmpty(cachedPath) && new File(cachedPath).exists();
    }
}
