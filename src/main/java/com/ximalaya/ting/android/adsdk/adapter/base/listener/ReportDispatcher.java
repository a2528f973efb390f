/*
 * Singleton that passes ad reports to one ReportListener. Its accessor, setter and report method
 * are all private, so only this class can reach them.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.listener;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class ReportDispatcher {

    public ReportListener reportListener;

    public static final class SingletonHolder {
        private static final ReportDispatcher instance = new ReportDispatcher();

        private SingletonHolder() {

        }

        public static ReportDispatcher getInstance() {
            return instance;
        }
    }

    private static ReportDispatcher getInstance() {
        return SingletonHolder.getInstance();
    }

    private ReportDispatcher() {

    }

    private void setReportListener(ReportListener listener){
        this.reportListener = listener;
    }

    /**
     * Requires reportListener to be set: after the DebugAssert check the listener is called
     * directly, which throws NullPointerException when it is null.
     */
    private void report(FeedAd adItem, SDKAdReportModel reportModel){
        DebugAssert.checkNotNull(reportListener, "需要配置下clickRecord的实现");

        reportListener.report(adItem, reportModel);
    }
}
