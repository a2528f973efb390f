/*
 * Wraps a group of native ads. The list reference is kept as given and returned by getNativeAds()
 * without copying.
 */
package com.ximalaya.ting.android.adsdk.external.feedad;

import com.ximalaya.ting.android.adsdk.external.INativeAd;

import java.util.List;

/**
 * 分组信息流广告对象
 */
public class GroupNativeAd {
    private final List<INativeAd> nativeAds;

    public GroupNativeAd(List<INativeAd> nativeAds) {
        this.nativeAds = nativeAds;
    }

    /**
     * 获取分组广告
     * 广告数量不定，实际参考接口返回配置
     */
    public List<INativeAd> getNativeAds() {
        return nativeAds;
    }
}
