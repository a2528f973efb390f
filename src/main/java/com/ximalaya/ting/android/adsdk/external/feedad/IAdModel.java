package com.ximalaya.ting.android.adsdk.external.feedad;

/**
 * 该类是广告的一些基本属性
 */
public interface IAdModel {
    /**
     * 获取安卓专辑广告信息
     * @return
     */
    IAlbumAdInfo getAlbumAdInfo();

    String getClickTitle();

    /**
     * Returns an int ad id, while XmDownloadInfo stores adId as a long.
     */
    int getAdid();

    /**
     * 获取广告区域交互类型
     * @return
     */
    int getClickType();

    /**
     * 获取按钮样式
     * @return
     */
    int getActionButtonStyle();

    /**
     * 获取icon动画策略 0.无动画 1.摇晃动画
     * @return
     */
    int getIconAnimation();

    /**
     * 获取下载按钮图标资源 为空就不展示
     * @return
     */
    String getButtonIconUrl();
}
