package com.ximalaya.ting.android.adsdk.download.record.listener;

import com.ximalaya.ting.android.adsdk.download.record.bean.RecordParams;

import java.util.Map;

/**
 * 事件上报接收，相当于一个event总线
 */
public interface RecordEventSink {
    /**
     * 上报事件
     *
     * @param eventCode 事件code
     * @param params    事件的一些参数
     * @param extras    额外参数（可选）
     */
    void dispatchEvent(int eventCode, RecordParams params, Map<String, Object> extras);
}
