package com.ximalaya.ting.android.adsdk.external.feedad;

import android.content.Context;

/**
 * Loads template-rendered feed ads and hands them out by list position.
 */
public interface IExpressFeedAdProvider {

    /**
     * 可以设置代理类，进而设置默认选中第一个广告
     * @param context  用于获取换列表数据
     * @param slotId  广告槽位id
     * @param removeDownloadInfo  是否清理下载状态
     * @param proxy   广告请求设置代理
     * @param loadCallBack  广告加载回调，用于监听广告加载
     */
    void loadExpressFeedAd(Context context, String slotId, boolean removeDownloadInfo,IFeedAdHandler proxy,IExpressFeedAdLoadCallBack loadCallBack);

    /**
     * listview 滚动事件监听
     * @param isIdle   滚动监听用户刷新逻辑，滚动的时候不需要刷新
     */
    void onListScroll(boolean  isIdle);

    /**
     * 根据广告位置获取广告
     * @param pos
     * @return
     */
    IExpressFeedAd insertExpressFeedAd(int pos);

}
