/*
 * Measures how long a deep-link (DP) jump keeps the user away from the app. recordDpLiveTime
 * stores the ad, start time, recall flag and recall listener in the single instance; when the app
 * returns to the foreground, the listener computes the elapsed milliseconds, reports them through
 * DpCallbackDispatcher with state 1204 for a recall or 204 for a first jump, and clears the stored
 * ad so the return is reported once. For a first jump of an AdSDKAdapterModel whose real link is
 * non-empty and has no "market:", returning before the ad's retry seconds elapse calls the recall
 * listener. The constructor registers with XmAdSdk, so XmAdSdk must be usable when SingletonHolder
 * is first loaded.
 */
package com.ximalaya.ting.android.adsdk.click;

import android.app.Activity;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.AppStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;

/**
 * describe: 追踪 DP 唤起的存活时间
 **/
public final class DpLiveTracker {

    /**
     * Wall-clock milliseconds taken in recordDpLiveTime; the base for the live time.
     */
    long recordTime;
    /**
     * Chooses state 1204 over 204 and, when true, turns off the retry check.
     */
    boolean recall;
    /**
     * Non-null while a jump awaits its foreground return; each record overwrites the previous one,
     * so only the latest jump is reported.
     */
    BaseAdSDKAdapterModel recordedAd;
    /**
     * Taken from the latest recordDpLiveTime call; null means no recall happens.
     */
    DpRecallListener recallListener;

    /**
     * 监听 APP 在前后台切换
     */
    private AppStatusListener appStatusListener = new AppStatusListener() {
        @Override
        public void onAppGoToForeground(Activity activity) {
            Logger2.debug("------msg", " ----- ---- onAppGoToForeground  = ");
            // 切换回来了
            BaseAdSDKAdapterModel recordSuccessAd = recordedAd;
            if (recordSuccessAd != null) {
                // 计算 DP 从调起到返回前台的存活时间
                long dpLiveTime = System.currentTimeMillis() - recordTime;
                Logger2.verbose("-----msg", "------ " +
                        "dpLiveTime = " + dpLiveTime +
                        " --- isRecallDp = " + recall +
                        " -- recordSuccessAd = " + recordSuccessAd);
                // Either report clears recordedAd, so a later foreground return does not report it
                // again.
                if (recall) {
                    DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(recordSuccessAd, 1204,
                            "", dpLiveTime);
                    recordedAd = null;
                } else {
                    DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(recordSuccessAd,
                            204, "", dpLiveTime);
                    Logger2.verbose("------msg", " -------- 从后台切到前台，上报  --- recordSuccessAd = " + recordSuccessAd);
                    recordedAd = null;
                    // 从后台切到前台，如果当前的 DP 真实链接存活时间大于 N 秒，则不进行重拉起
                    if (recordSuccessAd != null && recordSuccessAd instanceof AdSDKAdapterModel) {
                        int dpRetrySecond = ((AdSDKAdapterModel) recordSuccessAd).getDpRetrySecond();
                        String dpRealLink = ((AdSDKAdapterModel) recordSuccessAd).getDpRealLink();
                        recordedAd = null;
                        Logger2.error("------msg", " --------  222 清除掉当前 recordSuccessAd = " + recordedAd);

                        // Example: with dpRetrySecond 5, a return after 3500 ms triggers a recall
                        // since 3500 < 5000; a return after 6000 ms, a dpRetrySecond of 0 or a
                        // link containing "market:" does not.
                        if (!TextUtils.isEmpty(dpRealLink) && !dpRealLink.contains("market:")
                                && (dpRetrySecond > 0 && dpLiveTime < dpRetrySecond * 1000)) {
                            Logger2.error("------msg", " -------- 从后台切到前台，需要重新跳一次dp");
                            DpLiveTracker.DpRecallListener recallListener = DpLiveTracker.this.recallListener;
                            if (recallListener != null) {
                                recallListener.onRecall(((AdSDKAdapterModel) recordSuccessAd));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onAppGoToBackground(Activity activity) {
            // Only logs; timing starts in recordDpLiveTime, not when the app goes to the
            // background.
            Logger2.debug("------msg", " ----- onAppGoToBackground  = ");
        }
    };

    private DpLiveTracker() {
        // 注册监听 APP 前后台切换
        Logger2.debug("------msg", " ----- ---- register app listener  = ");
        XmAdSdk.getInstance().registerAppStatusListener(appStatusListener);
    }

    private static DpLiveTracker getInstance() {
        return SingletonHolder.getInstance();
    }

    public static final class SingletonHolder {
        private SingletonHolder() {
        }

        /**
         * Creating this instance registers the foreground listener, so the listener exists from
         * the first SingletonHolder access.
         */
        private static DpLiveTracker INSTANCE = new DpLiveTracker();

        public static DpLiveTracker getInstance() {
            return INSTANCE;
        }
    }

    public interface DpRecallListener {
        void onRecall(BaseAdSDKAdapterModel ad);
    }

    /**
     * 点击 or 重点后，记录 DP 开始需要前后台数据处理的时间
     *
     * @param isRecall 是否是重新调起
     */
    public final void recordDpLiveTime(boolean isRecall, BaseAdSDKAdapterModel ad, DpRecallListener recallListener) {
        // Replaces any pending record, so recording a new jump before the earlier one returns to
        // the foreground drops the earlier report.
        recall = isRecall;
        recordedAd = ad;
        recordTime = System.currentTimeMillis();
        this.recallListener = recallListener;
        Logger2.debug("------msg", " recordDpLiveTime ---- isRecall  = " + isRecall);
    }
}
