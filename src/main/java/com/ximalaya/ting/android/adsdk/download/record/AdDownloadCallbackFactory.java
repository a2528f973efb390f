/*
 * Builds a per-ad callback that turns each state change of a download dialog into a numbered
 * record event. Every event is dispatched through DownloadRecordManagerHolder.getInstance().
 */
package com.ximalaya.ting.android.adsdk.download.record;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.ExtendedTaskStateCallback;
import com.ximalaya.ting.android.adsdk.download.record.bean.RecordParams;

/**
 * 广告下载事件回调工厂方法，用于dispatch下载事件
 */
public final class AdDownloadCallbackFactory {

    /**
     * 构造一个下载事件回调监听
     *
     * @param adModel 广告model
     * @return 监听下载事件回调监听
     */
    public static ExtendedTaskStateCallback createDownloadCallback(final AdSDKAdapterModel adModel) {
        // The anonymous callback captures adModel, so every event it sends describes that same ad.
        // Each of the six callback methods only maps itself to one fixed event code.
        return new ExtendedTaskStateCallback() {
            @Override
            public void onShow() {
                dispatchRecordEvent(9);
            }

            @Override
            public void onConfirm() {
                dispatchRecordEvent(10);
            }

            @Override
            public void onClose() {
                dispatchRecordEvent(13);
            }

            @Override
            public void onFinish() {
                dispatchRecordEvent(14);
            }

            @Override
            public void onCancel() {
                dispatchRecordEvent(24);
            }

            @Override
            public void onError() {
                dispatchRecordEvent(23);
            }

            private void dispatchRecordEvent(int eventType) {
                // A new RecordParams is built for every event, so no state is shared between
                // dispatches. With a null adModel the params keep their zero and null defaults,
                // and extras are always passed as null.
                RecordParams params = new RecordParams(adModel);
                DownloadRecordManager.DownloadRecordManagerHolder
                        .getInstance().dispatchEvent(eventType, params, null);
            }
        };
    }
}
