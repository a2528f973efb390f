package com.ximalaya.ting.android.adsdk.hybridhost;

import android.app.Application;

import com.ximalaya.ting.android.adsdk.hybridview.ResponseMarker;
import com.ximalaya.ting.android.adsdk.hybridview.provider.DefaultProviderRegistrar;
import com.ximalaya.ting.android.adsdk.jsbridge.action.DeviceInfoProvider;
import com.ximalaya.ting.android.adsdk.jsbridge.action.MenuCloseProvider;
import com.ximalaya.ting.android.adsdk.jsbridge.action.ShareProvider;
import com.ximalaya.ting.android.adsdk.jsbridge.action.ToastProvider;

/**
 * Maps JS namespace names to native provider classes. HybridConfig2 names this class, and JsBridge2
 * creates it through its Application constructor on the first JS call.
 */
public class NativeBridgeProvider extends DefaultProviderRegistrar implements ResponseMarker {

    public NativeBridgeProvider(Application application) {
        registerProviderClass("device", DeviceInfoProvider.class);
        registerProviderClass("util", ShareProvider.class);
        registerProviderClass("nav", MenuCloseProvider.class);
        registerProviderClass("ui", ToastProvider.class);
    }
}
