/*
 * Exposes a process-wide singleton ad entry point that forwards each ad request to an IProvider
 * implementation loaded by name through the SDK class loader. init must succeed first. It switches
 * to the application context, builds an SdkLoader whose dex loader is handed to
 * AdSDKClassLoadManager, creates and initializes the provider, and in the main process registers a
 * foreground-usage reporter from a background task. Later calls go through getProvider, which
 * throws NotInitException until initSuccess is set. The load methods route such failures to the
 * caller's listener via ErrorCallBackUtil, while the other methods only print them.
 */
package com.ximalaya.ting.android.adsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.adsdk.bridge.AdSDKClassLoadManager;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.ErrorCallBackUtil;
import com.ximalaya.ting.android.adsdk.bridge.util.ProcessUtil;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.IProvider;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;
import com.ximalaya.ting.android.adsdk.external.XmSplashFragmentAdParams;
import com.ximalaya.ting.android.adsdk.external.fragment.BaseFragment;
import com.ximalaya.ting.android.adsdk.loader.SdkLoader;
import com.ximalaya.ting.android.adsdk.loader.StatReporter;
import com.ximalaya.ting.android.miyataopensdk.R;

@Keep
public class AdSDK implements IProvider {
    /**
     * volatile so that the unsynchronized early return in init, and the check in getProvider, see
     * a value written under the lock by another thread.
     */
    private volatile boolean initSuccess = false;

    private AdSDK() {
    }

    private IProvider mProvider;

    public static AdSDK getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Throws NotInitException before init has completed. After that it returns mProvider, which is
     * non-null whenever initSuccess is true, because initSuccess is set only after provider.init
     * has been called on it.
     */
    private IProvider getProvider() throws NotInitException {
        if (!initSuccess) {
            Log.e("AdSDK", "需要先调用init");
            throw new NotInitException();
        }
        if (mProvider != null) {
            return mProvider;
        }
        return null;
    }

    /**
     * Returns the cached provider, or else loads ProviderImpl by name from the SDK class loader
     * and instantiates it through its no-argument constructor. Any reflection failure is printed
     * and mProvider stays null, which makes the provider.init call in init throw.
     */
    private IProvider initOrGenerateProvider(){
        if (mProvider != null) {
            return mProvider;
        }
        synchronized (AdSDK.class) {
            try {
                // 需要使用专门类加载器加载SDK
                ClassLoader classLoader = AdSDKClassLoadManager.getInstance().getClassLoader();
                Class<?> providerImpl = classLoader.loadClass("com.ximalaya.ting.android.adsdk.aggregationsdk.ProviderImpl");
                mProvider = (IProvider) providerImpl.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mProvider;
    }

    @Override
    public BaseFragment getSplashAdFragment(XmSplashFragmentAdParams adParams) {
        try {
            return getProvider().getSplashAdFragment(adParams);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void init(Context context, SDKConfig adConfig) {
        if (initSuccess) {
            return;
        }
        if (adConfig == null) {
            throw new IllegalArgumentException("adConfig不能为null");
        }
        synchronized (AdSDK.class) {
            if (initSuccess) {
                return;
            }
            adConfig.setRStyle(R.styleable.class.getName());
            try {
                // Prefers the application context, and falls back to the given context when
                // getApplicationContext returns null.
                Context ctx = context.getApplicationContext();
                if (ctx != null) {
                    context = ctx;
                }
                SdkLoader loader = null;
                try {
                    // A failing SdkLoader is only printed: loader stays null,
                    // AdSDKClassLoadManager gets no dex loader here, and the usage reporter below
                    // is not scheduled.
                    loader = new SdkLoader(context);
                    AdSDKClassLoadManager.getInstance().init(loader.dexLoader);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 创建实现类
                IProvider provider = initOrGenerateProvider();
                provider.init(context, adConfig);
                // The reporter is registered from a TaskManager task rather than on the init call
                // path, and only in the main process; the loaded flag is read when the task runs,
                // not when it is scheduled.
                if (loader != null && ProcessUtil.isMainProcess(context)) {
                    final SdkLoader mainLoader = loader;
                    TaskManager.getInstance().runNormal(new Runnable() {
                        @Override
                        public void run() {
                            // SDK未加载成功时不添加
                            if (mainLoader.loaded) {
                                try {
                                    InnerHelper.getInstance().addAppStatusListener(new SdkLoader.ForegroundUsageReporter(mainLoader));
                                } catch (Throwable e) {
                                    StatReporter.reportError(mainLoader.getCurrentSdkInfo(), "init app listener fail ", e);
                                }
                            }
                        }
                    });
                }
                // Set last, so any exception above leaves initSuccess false and a later init call
                // runs the sequence again. In debug configs the failure is also rethrown, wrapped
                // in a RuntimeException.
                initSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                if (adConfig.isDebug()) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    public void loadFeedAd(Context context, XmLoadAdParams adParams, INativeAdLoadListener<INativeAd> adLoadListener) {
        try {
            getProvider().loadFeedAd(context, adParams, adLoadListener);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorCallBackUtil.errorCallBack(adLoadListener, e);
        }
    }

    @Override
    public void loadNativeAd(Context context, XmLoadAdParams adParams, INativeAdLoadListener<INativeAd> adLoadListener) {
        try {
            getProvider().loadNativeAd(context,adParams, adLoadListener);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorCallBackUtil.errorCallBack(adLoadListener, e);
        }
    }

    @Override
    public void loadSplashAd(Activity activity, XmSplashAdParams splashAdParams, ISplashAdLoadListener<ISplashAd> adListener) {
        try {
            getProvider().loadSplashAd(activity, splashAdParams, adListener);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorCallBackUtil.errorCallBack(adListener, e);
        }
    }

    @Override
    public void preloadSplashAd(Activity activity, XmSplashAdParams splashAdParams) {
        try {
            getProvider().preloadSplashAd(activity, splashAdParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateOKHttp(Object httpClient) {
        try {
            getProvider().updateOKHttp(httpClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * runs once even when callers are concurrent.
     */
    static final class InstanceHolder {
        private static final AdSDK INSTANCE = new AdSDK();

        private InstanceHolder() {
        }
    }
}
