/*
 * Gathers the SDK's internal services behind one interface: ad clicks and batch reporting, app
 * foreground listeners, RTB tokens, the apk task and file download managers, and delegates that do
 * the work of shell activities and broadcast receivers.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.ximalaya.ting.android.adsdk.bridge.AppStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;
import com.ximalaya.ting.android.adsdk.bridge.IBroadCast;
import com.ximalaya.ting.android.adsdk.bridge.IClickOver;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadEngine;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.ITaskImpl;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.rtb.ISdkRtbTokenImpl;
import com.ximalaya.ting.android.adsdk.external.IDpCallbackListener;

import java.util.List;

/** The SDK's inner services (InnerHelper, loaded as InnerProviderImpl). */
public interface IInnerProvider {
    void registerDpCallbackListener(IDpCallbackListener callbackListener);

    void clickAd(AdSDKAdapterModel clickItem, IClickOver clickOver, SDKAdReportModel adReport, int clickType);

    void addAppStatusListener(AppStatusListener listener);

    void removeAppStatusListener(AppStatusListener listener);

    ISdkRtbTokenImpl getSdkRtbTokenManager();

    /**
     * Reports a list of ads at once under a single report model.
     */
    void batchAdRecord(Context context, List<? extends AdSDKAdapterModel> models, SDKAdReportModel adReportModel);

    ITaskImpl getDownloadTaskManager();

    IDownloadEngine getDownloadEngine();

    void setScanData(String scanData);

    /**
     * Looks up, by class name, the delegate that runs the given shell activity.
     */
    IActivity getActivityDelegate(String className, Activity activity);

    /**
     * The same for broadcast receivers, whose onReceive XmAdBroadCast forwards to the returned
     * delegate.
     */
    IBroadCast getBroadCastDelegate(String className, BroadcastReceiver receiver);

    void startSDKDownloadCenter();
}
