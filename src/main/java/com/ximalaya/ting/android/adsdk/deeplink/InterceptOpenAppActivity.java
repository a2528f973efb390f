/*
 * Drives a host Activity that fires an ad's deep link and then uses later lifecycle events to
 * judge whether the jump left the app. onAfterCreate reads the ad and links from the launch Intent
 * and opens the link, or finishes at once when the model or link is absent. The isPaused,
 * isStopped and isFinished flags carry the outcome: a resume without a stop reports an error code
 * and opens the landing page, while a stop registers a recall listener and leaves onDestroy to
 * report success.
 */
package com.ximalaya.ting.android.adsdk.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.click.AdClickHandler;
import com.ximalaya.ting.android.adsdk.click.DpLiveTracker;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;

/**
 * 站外拉起app拦截 activity
 */
public final class InterceptOpenAppActivity implements IActivity {

    /**
     * Intent extra keys under which the launcher passes the ad, its links, package names, report
     * model, click view type and recall flag; onAfterCreate reads each of them.
     */
    public static final String KEY_REAL_LINK = "realLink";
    public static final String KEY_DP_LINK = "dpLink";
    public static final String KEY_REQUEST_PACKAGE_NAME = "requestPackageName";
    public static final String KEY_INSTALL_PACKAGE_NAME = "installPackageName";
    public static final String KEY_AD_REPORT_MODEL = "adReportModel";
    public static final String KEY_ADVERTIS_MODEL = "advertisModel";
    public static final String KEY_CLICK_VIEW_TYPE = "clickViewType";
    public static final String KEY_IS_RECALL_DP = "isReCallDp";

    private Activity activity;
    private AdSDKAdapterModel advertisModel;
    private String realLink;
    private String dpLink;
    private String requestPackageName;
    private String installPackageName;
    private SDKAdReportModel adReportModel;
    private int clickViewType;
    private boolean isReCallDp;


    /**
     * isPaused starts as true when no app resolves the deep link and is later set by onPause;
     * isStopped is set by onStop. A resume while isPaused is true and isStopped is false means the
     * user never left, so onResume takes the failure path.
     */
    boolean isStopped, isPaused;


    /**
     * Set only by the failure path in onResume; while it is false, onStop registers the recall
     * listener and onDestroy reports success.
     */
    private boolean isFinished = false;
    public InterceptOpenAppActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts an ACTION_VIEW Intent in a new task, limited to pkgName when one is given, with the
     * SDK's stored Context. Nothing starts when no activity resolves the Intent, and any Throwable
     * is printed and dropped, so the caller learns the outcome only from canOpenDeepLink or the
     * lifecycle.
     */
    private static void openDeepLink(String dpLink, String pkgName) {

        Intent dpIntent = new Intent(Intent.ACTION_VIEW);
        dpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dpIntent.setData(Uri.parse(dpLink));
        if (!TextUtils.isEmpty(pkgName)) {
            dpIntent.setPackage(pkgName);
        }
        Context context = XmAdSdk.InstanceHolder.getInstance().context;
        try {
            if (dpIntent.resolveActivity(context.getPackageManager()) != null) {
                AdCommonUtils.startActivitySafely(context, dpIntent);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same Intent as openDeepLink, without the task flag, and returns whether an
     * activity resolves it; an exception counts as false.
     */
    private static boolean canOpenDeepLink(String dpLink, String pkgName) {
        Intent dpIntent = new Intent(Intent.ACTION_VIEW);
        dpIntent.setData(Uri.parse(dpLink));
        if (!TextUtils.isEmpty(pkgName)) {
            dpIntent.setPackage(pkgName);
        }
        try {
            Context context = XmAdSdk.InstanceHolder.getInstance().context;
            return dpIntent.resolveActivity(context.getPackageManager()) != null;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final void onAfterCreate(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();

        if (intent != null && intent.hasExtra(KEY_ADVERTIS_MODEL)) {

            advertisModel = intent.getParcelableExtra(KEY_ADVERTIS_MODEL);
            realLink = intent.getStringExtra(KEY_REAL_LINK);
            dpLink = intent.getStringExtra(KEY_DP_LINK);
            requestPackageName = intent.getStringExtra(KEY_REQUEST_PACKAGE_NAME);
            installPackageName = intent.getStringExtra(KEY_INSTALL_PACKAGE_NAME);
            adReportModel = intent.getParcelableExtra(KEY_AD_REPORT_MODEL);
            // The click view type falls back to 1 when the extra is missing.
            clickViewType = intent.getIntExtra(KEY_CLICK_VIEW_TYPE, 1);
            isReCallDp = intent.getBooleanExtra(KEY_IS_RECALL_DP, false);

            if (!TextUtils.isEmpty(dpLink)) {
                openDeepLink(dpLink, requestPackageName);
                // When no app resolves the deep link, onResume takes the failure path.
                isPaused = !canOpenDeepLink(dpLink, requestPackageName);


            } else {
                activity.finish();
            }


        } else {
            activity.finish();
        }
    }

    public final void onBeforeCreate(Bundle savedInstanceState) {
    }

    public final void onDestroy() {
        Logger2.verbose("-------msg",  " - onDestroy ------ 小米 拦截 needReCall ---- isReCallDp = "+ isReCallDp);
        // Runs after every onStop, since onStop always finishes, and also after an early finish in
        // onAfterCreate. The recall flag picks code 1201 over 201, then the click dispatcher is
        // told true; both steps are skipped once onResume has taken the failure path.
        if (!isFinished) {
            if (isReCallDp) {
                DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(advertisModel, 1201, installPackageName, 0L);
            } else {
                DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(advertisModel, 201, installPackageName, 0L);
            }
            com.ximalaya.ting.android.adsdk.click.DpCallbackDispatcher.SingletonHolder.getInstance().dispatchDpCallback(advertisModel,true);
        }
    }

    public final boolean onBackPressedDelegate() {
        return false;
    }

    public final void onConfigurationChanged(Configuration newConfig) {
    }

    public final void onPause() {
        Logger2.writeToFile("FixXiaomiInterceptOpenAppActivity : onPause ");
        // A later onResume with no onStop in between counts as a failed jump because of this flag.
        isPaused = true;
    }

    public final void onResume() {
        Logger2.debug("-------msg",  " onResume onResume onResume");
        Logger2.writeToFile("FixXiaomiInterceptOpenAppActivity : onResume " + " isStop=" + isStopped + "   isPaused=" + isPaused);


        // Example: the link resolves, so isPaused starts false and the first resume does nothing;
        // the target app then brings onPause and onStop, and this branch never runs. If no app
        // resolves the link, isPaused starts true and the first resume lands here.
        if (!isStopped && isPaused) {

            if (isReCallDp) {
                Logger2.verbose("-------msg",  " ------- 小米 拦截 222 record error  = ");
                DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(advertisModel, 1202, installPackageName, 0L);
            } else {
                Logger2.verbose("-------msg",  " ------- 小米 拦截 111 error  = ");
                DpCallbackDispatcher.SingletonHolder.getInstance().notifyDpCallState(advertisModel, 202, installPackageName, 0L);
            }
            com.ximalaya.ting.android.adsdk.click.DpCallbackDispatcher.SingletonHolder.getInstance().dispatchDpCallback(advertisModel,false);


            // Set before the click is dispatched and the activity finishes, so that onStop and
            // onDestroy skip the recall listener and the success report.
            isFinished = true;
            //走落地页
            AdClickHandler.dispatchClick(advertisModel, null, adReportModel, realLink, true,
                    clickViewType);
            Logger2.info("-------msg",  " finish 11111");
            activity.finish();


        }
    }

    public final void onStop() {
        Logger2.writeToFile("FixXiaomiInterceptOpenAppActivity : onStop ");
        this.isStopped = true;

        if (!isFinished) {

            Logger2.error("--------msg", " 跳dp 成功了, 注册 监听");
            //注册拉起app的回调
            DpLiveTracker.SingletonHolder.getInstance().recordDpLiveTime(isReCallDp, advertisModel, new DpLiveTracker.DpRecallListener() {
                @Override
                public final void onRecall(BaseAdSDKAdapterModel adData) {

                    Logger2.verbose("-------msg",  " ------- 小米 拦截 needReCall ---- isReCallDp = "+ isReCallDp);

                    if (isReCallDp) {
                        Logger2.error("-------msg",  " ----- 二次 打开， 拦截");
                    } else {

                        if (adData instanceof AdSDKAdapterModel) {
                            AdSDKAdapterModel advertis = (AdSDKAdapterModel) adData;

                            if (advertis != null) {
                                AdClickHandler.openDeepLink(
                                        advertis.getDpRealLink(),
                                        advertis.getRealLink(),
                                        advertis,
                                        adReportModel,
                                        true);
                            }
                        }

                    }
                }
            });
        } else {
            Logger2.error("--------msg", " 跳dp err 了");
        }

        // The activity finishes on every stop, failed or not, which then leads to onDestroy.
        activity.finish();
    }
}
