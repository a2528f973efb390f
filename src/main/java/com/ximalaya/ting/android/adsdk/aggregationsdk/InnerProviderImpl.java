/*
 * Implements the SDK-internal bridge by passing each call on to the matching singleton. This
 * covers deep-link callback registration, ad clicks with click recording, app status listeners,
 * the RTB token provider, batched show recording and reporting, the download managers, and
 * injecting preview data. It also maps class-name strings to activity and broadcast delegates. It
 * opens the download list under the same name that getActivityDelegate maps to
 * DownloadListDelegate. This class holds no state of its own; all state lives in the singletons it
 * calls.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.deeplink.InterceptOpenAppActivity;
import com.ximalaya.ting.android.adsdk.deeplink.TranslucentOrientationFixActivity;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.ClickRecordDispatcher;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdReportHelper;
import com.ximalaya.ting.android.adsdk.base.download.DownloadEngineManager;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.AppStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;
import com.ximalaya.ting.android.adsdk.bridge.IBroadCast;
import com.ximalaya.ting.android.adsdk.bridge.IClickOver;
import com.ximalaya.ting.android.adsdk.bridge.inner.IInnerProvider;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadEngine;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.ITaskImpl;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.rtb.ISdkRtbTokenImpl;
import com.ximalaya.ting.android.adsdk.click.AdClickHandler;
import com.ximalaya.ting.android.adsdk.click.DpCallbackDispatcher;
import com.ximalaya.ting.android.adsdk.download.install.InstallRecordManager;
import com.ximalaya.ting.android.adsdk.download.receiver.XmDownloadNotificationBroadcast;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.download.ui.DownloadListDelegate;
import com.ximalaya.ting.android.adsdk.external.IDpCallbackListener;
import com.ximalaya.ting.android.adsdk.helper.AdActivityLauncher;
import com.ximalaya.ting.android.adsdk.hybridhost.JumpActivityDelegate;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.net.AdRequestManager;
import com.ximalaya.ting.android.adsdk.rtb.RtbTokenProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

@Keep
public class InnerProviderImpl implements IInnerProvider {

    @Override
    public void registerDpCallbackListener(IDpCallbackListener callbackListener) {
        try {
            DpCallbackDispatcher dispatcher = DpCallbackDispatcher.SingletonHolder.getInstance();
            // The list is created the first time a listener is registered. A CopyOnWriteArrayList
            // can be iterated while another thread adds to it without a
            // ConcurrentModificationException.
            if (dispatcher.callbackListeners == null) {
                dispatcher.callbackListeners = new CopyOnWriteArrayList<>();
            }
            // The contains check, which compares with equals, stops a second registration of the
            // same listener from adding another entry.
            if (!dispatcher.callbackListeners.contains(callbackListener)) {
                dispatcher.callbackListeners.add(callbackListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickAd(AdSDKAdapterModel clickItem, IClickOver clickOver, SDKAdReportModel adReport, int clickType) {
        // The anonymous listener has two jobs. clickOver passes the handler's result to the
        // caller's IClickOver when one was given. onClickOver records the click with
        // ClickRecordDispatcher, using the same item and report model.
        AdClickHandler.handleClick(clickItem, new AdClickHandler.ClickOverListener() {
            @Override
            public void clickOver(boolean result) {
                if (clickOver != null) {
                    clickOver.clickOver(result);
                }
            }

            @Override
            public void onClickOver() {
                ClickRecordDispatcher.SingletonHolder.getInstance()
                    .recordClick(clickItem, adReport);
            }
        }, adReport, clickType);
    }

    @Override
    public void addAppStatusListener(AppStatusListener listener) {
        if (listener == null) {
            return;
        }
        XmAdSdk.InstanceHolder.getInstance().registerAppStatusListener(listener);
    }

    @Override
    public void removeAppStatusListener(AppStatusListener listener) {
        XmAdSdk xmAdSdk = XmAdSdk.InstanceHolder.getInstance();
        if (listener == null) {
            return;
        }
        // Removal goes straight to the tracker's listener collection. If the tracker has not been
        // created, the call does nothing.
        if (xmAdSdk.appStatusTracker != null && listener != null) {
            xmAdSdk.appStatusTracker.listeners.remove(listener);
        }
    }

    @Override
    public ISdkRtbTokenImpl getSdkRtbTokenManager() {
        return RtbTokenProvider.getInstance();
    }

    @Override
    public void batchAdRecord(Context context, List<? extends AdSDKAdapterModel> models, SDKAdReportModel adReportModel) {
        // models must not be null. Each model is recorded as shown with InstallRecordManager
        // first, and then the whole list goes to AdReportHelper in a single report call.
        for (AdSDKAdapterModel sdkAdapterModel : models) {
            InstallRecordManager.InstanceHolder.getInstance().recordAdShow(sdkAdapterModel);
        }
        // 批量上报
        AdReportHelper.reportAds(context, models, adReportModel);
    }

    @Override
    public ITaskImpl getDownloadTaskManager() {
        return XmDownloadTaskManager.getInstance();
    }

    @Override
    public IDownloadEngine getDownloadEngine() {
        return DownloadEngineManager.getInstance();
    }

    @Override
    public void setScanData(final String json) {
        // Injects a preview response by parsing the JSON into an AdResponse, of which only the
        // first slot is used. For example, a first slot with positionId 123 sets cachedSlotId to
        // "123". Each of that slot's ads gets previewAd set to true and the response-level
        // clickReport value, and the whole response becomes AdRequestManager.cachedResponse.
        AdResponse adResponse = new AdResponse();
        try {
            JSONObject object = new JSONObject(json);
            adResponse.fromJSON(object);
            // An empty slotAds list makes get(0) throw. Like malformed JSON, this is caught below
            // and leaves both cached fields unchanged.
            if (adResponse.slotAds != null && adResponse.slotAds.get(0) != null) {
                AdRequestManager.cachedSlotId = adResponse.slotAds.get(0).positionId + "";
                List<FeedAd> feedAds = adResponse.slotAds.get(0).ads;
                if (!AdCommonUtils.isCollectionEmpty(feedAds)) {
                    for (FeedAd feedAd : feedAds) {
                        feedAd.previewAd = true;
                        feedAd.clickReportFlag = adResponse.clickReport;
                    }
                }
                // The response is stored only after its ads have been flagged, so the cached
                // response already carries the preview flags.
                AdRequestManager.cachedResponse = adResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public IActivity getActivityDelegate(String clazz, Activity activity){
        // clazz must not be null, because a switch on a null String throws a NullPointerException.
        // Any name not listed here returns null, so the caller gets no delegate.
        switch (clazz) {
            case "FixXiaomiInterceptOpenAppActivity":
                return new InterceptOpenAppActivity(activity);
            case "TranslucentActivity":
                return new TranslucentOrientationFixActivity(activity);
            case "AdHybridActivity":
                return new JumpActivityDelegate(activity);
            case "XmAdDownloadListActivity":
                return new DownloadListDelegate(activity);
        }
        return null;
    }

    @Override
    public IBroadCast getBroadCastDelegate(String clazz,BroadcastReceiver receiver) {
        // Unlike getActivityDelegate, the key here is the fully qualified class name of the
        // receiver. Unknown names return null.
        switch (clazz) {
            case "com.ximalaya.ting.android.adsdk.download.receiver.XmDownloadNotificationBroadcast":
                return new XmDownloadNotificationBroadcast(receiver);
        }
        return null;
    }



    @Override
    public void startSDKDownloadCenter() {
        try {
            // When the helper returns a null intent, nothing is launched.
            Intent intent = AdActivityLauncher.createAdActivityIntent(
                    XmAdSdk.InstanceHolder.getInstance().context,
                    "XmAdDownloadListActivity");
            if (intent != null) {
                // setFlags replaces any flags the helper put on the intent with
                // FLAG_ACTIVITY_SINGLE_TOP alone. That flag reuses the activity when it is already
                // on top of its task, instead of starting another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AdCommonUtils.startActivitySafely(XmAdSdk.InstanceHolder.getInstance().context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
