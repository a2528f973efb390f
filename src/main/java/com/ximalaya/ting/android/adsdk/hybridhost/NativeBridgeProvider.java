package com.ximalaya.ting.android.adsdk.hybridhost;

import com.ximalaya.ting.android.adsdk.hybridview.ResponseMarker;
import com.ximalaya.ting.android.adsdk.hybridview.provider.DefaultProviderRegistrar;
import com.ximalaya.ting.android.adsdk.jsbridge.action.DeviceInfoProvider;
import com.ximalaya.ting.android.adsdk.jsbridge.action.MenuCloseProvider;
import com.ximalaya.ting.android.adsdk.jsbridge.action.ShareProvider;
import com.ximalaya.ting.android.adsdk.jsbridge.action.ToastProvider;

/**
 * Maps JS namespace names to native provider classes; the constructor is private, so only this
 * class can create an instance.
 */
public class NativeBridgeProvider extends DefaultProviderRegistrar implements ResponseMarker {

    private NativeBridgeProvider (){
        registerProvider("device", DeviceInfoProvider.class);
        registerProvider("util", ShareProvider.class);
        registerProvider("nav", MenuCloseProvider.class);
        registerProvider("ui", ToastProvider.class);
    }
}
