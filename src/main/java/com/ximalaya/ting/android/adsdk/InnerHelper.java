/*
 * Singleton facade over an IInnerProvider loaded by name through the SDK class loader. It covers
 * deep-link callbacks, scan data, downloads, app-status listeners, activity and broadcast
 * delegates, RTB tokens, and ad reporting and clicking. Each method fetches the provider lazily
 * and catches every Exception, printing it and then returning null or doing nothing. Before
 * forwarding records and clicks, it clears the report model's inner-record flag, and clicks also
 * reset a web-video model whose URL is empty.
 */
package com.ximalaya.ting.android.adsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.AdSDKClassLoadManager;
import com.ximalaya.ting.android.adsdk.bridge.AppStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;
import com.ximalaya.ting.android.adsdk.bridge.IBroadCast;
import com.ximalaya.ting.android.adsdk.bridge.IClickOver;
import com.ximalaya.ting.android.adsdk.bridge.inner.IInnerProvider;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadEngine;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.ITaskImpl;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterWebVideoModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.rtb.ISdkRtbTokenImpl;
import com.ximalaya.ting.android.adsdk.external.IDpCallbackListener;

import java.util.List;

public class InnerHelper implements IInnerProvider {

    /**
     * Cached after the first successful load, and assigned under the AdSDK class lock, the same
     * lock AdSDK uses for its own provider.
     */
    private IInnerProvider innerProvider;

    /**
     * Does not check whether AdSDK.init has run. A loading error is rethrown so the caller's catch
     * turns it into a null or no-op result, and the next call tries loading again.
     */
    private IInnerProvider getInnerProvider() throws Exception {
        if (innerProvider != null) {
            return innerProvider;
        }
        synchronized (AdSDK.class) {
            try {
                // 需要使用专门类加载器加载SDK
                ClassLoader classLoader = AdSDKClassLoadManager.getInstance().getClassLoader();
                Class<?> providerImpl = classLoader.loadClass("com.ximalaya.ting.android.adsdk.aggregationsdk.InnerProviderImpl");
                innerProvider = (IInnerProvider) providerImpl.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return innerProvider;
    }


    public static InnerHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void registerDpCallbackListener(IDpCallbackListener listener) {
        try {
            getInnerProvider().registerDpCallbackListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setScanData(String scanDataParams) {
        try {
            getInnerProvider().setScanData(scanDataParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ITaskImpl getDownloadTaskManager() {
        try {
            return getInnerProvider().getDownloadTaskManager();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void startSDKDownloadCenter() {
        try {
            getInnerProvider().startSDKDownloadCenter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the task that AdSDK.init schedules, with a SdkLoader.ForegroundUsageReporter.
     */
    @Override
    public void addAppStatusListener(AppStatusListener appStatusListener) {
        try {
            getInnerProvider().addAppStatusListener(appStatusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeAppStatusListener(AppStatusListener appStatusListener) {
        try {
            getInnerProvider().removeAppStatusListener(appStatusListener);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public IActivity getActivityDelegate(String className, Activity activity) {
        try {
            return getInnerProvider().getActivityDelegate(className, activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public IBroadCast getBroadCastDelegate(String className, BroadcastReceiver receiver) {
        try {
            return getInnerProvider().getBroadCastDelegate(className, receiver);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public IDownloadEngine getDownloadEngine() {
        try {
            return getInnerProvider().getDownloadEngine();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ISdkRtbTokenImpl getSdkRtbTokenManager() {
        try {
            return getInnerProvider().getSdkRtbTokenManager();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * webVideoUrl为空时清除webVideo数据
     */
    private static void clearEmptyWebVideo(@Nullable AdSDKAdapterModel model) {
        if (model != null) {
            AdSDKAdapterWebVideoModel webVideoModel = model.getWebVideoModel();
            if (webVideoModel != null) {
                String webVideoUrl = webVideoModel.getWebVideoUrl();
                if (TextUtils.isEmpty(webVideoUrl)) {
                    model.resetWebVideoModel();
                }
            }
        }
    }

    @Override
    public void batchAdRecord(Context activity, List<? extends AdSDKAdapterModel> models, SDKAdReportModel sdkAdReportModel) {
        try {
            // Records sent from here are marked as not SDK-internal before the provider sees them;
            // a null report model is passed on as it is.
            if (sdkAdReportModel != null) {
                sdkAdReportModel.setSDKInnerRecord(false);
            }
            getInnerProvider().batchAdRecord(activity, models, sdkAdReportModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickAd(AdSDKAdapterModel adPattern, IClickOver interceptInterface, SDKAdReportModel sdkAdReportModel, int clickType) {
        try {
            if (sdkAdReportModel != null) {
                sdkAdReportModel.setSDKInnerRecord(false);
            }

            // Runs before the provider's clickAd, so a web video model with an empty URL is reset
            // before the provider handles the click.
            clearEmptyWebVideo(adPattern);
            getInnerProvider().clickAd(adPattern, interceptInterface, sdkAdReportModel, clickType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same holder idiom as AdSDK: the instance is created once, on the first getInstance call.
     */
    static final class InstanceHolder {
        private static final InnerHelper INSTANCE = new InnerHelper();

        private InstanceHolder() {
        }
    }
}
