/*
 * Singleton that hands click records to one ClickRecordListener, which has to be assigned before
 * any click is recorded.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.listener;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;

public final class ClickRecordDispatcher {

    public ClickRecordListener clickRecordListener;

    public static final class SingletonHolder {
        private static final ClickRecordDispatcher instance = new ClickRecordDispatcher();

        private SingletonHolder() {

        }

        public static ClickRecordDispatcher getInstance() {
            return instance;
        }
    }

    public static ClickRecordDispatcher getInstance() {
        return SingletonHolder.getInstance();
    }

    private ClickRecordDispatcher() {

    }

    private void setClickRecordListener(ClickRecordListener listener){
        this.clickRecordListener = listener;
    }

    /**
     * DebugAssert checks the listener first; whatever that check does, the next line calls the
     * listener, so a missing one ends in a NullPointerException at the latest there.
     */
    public void recordClick(AdSDKAdapterModel adapterModel, SDKAdReportModel reportModel){
        DebugAssert.checkNotNull(clickRecordListener, "需要配置下clickRecord的实现");

        clickRecordListener.recordClick(adapterModel, reportModel);
    }

}
