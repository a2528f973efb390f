package com.ximalaya.ting.android.adsdk.external.feedad;

import android.content.Context;

/**
 * feed 流广告 提供
 */
public interface IFeedAdProvider {

    /**
     * 加载广告
     * @param context context 用于获取列表已存在的广告数据
     * @param slotId 广告槽位
     * @param removeDownloadInfo  本地下载信息
     * @param proxy 广告请求代理  用于广告默认选中的投放位置 以及排除的广告
     * @param loadCallBack  用于监听广告加载
     */
    void loadFeedAd(Context context, String slotId,
                    boolean removeDownloadInfo,
                    IFeedAdHandler proxy,
                    IFeedAdLoadCallBack loadCallBack);

    //用于广告上报风格设置
    boolean onAdSetDataToView(IFeedAd feedAd);

    /**
     * 列表滚动的时候设置 需要停止真正的上报
     *
     * @param isIdle 用于滚动是否刷新
     */
    void onListScroll(boolean isIdle);

    /**
     * 插入广告对象和数据
     *
     * @param pos 插入的位置
     * @return  返回广告对外抽象的接口
     */
    IFeedAd insertFeedAd(int pos);
}
