/*
 * Registers getDeviceInfo and getNetworkType as JS bridge abilities under an authorized provider,
 * each mapped to its action class.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import com.ximalaya.ting.android.adsdk.hybridview.provider.AuthorizedProvider;

public class DeviceInfoProvider extends AuthorizedProvider {
    public DeviceInfoProvider() {
        registerAbilityClass("getDeviceInfo", DeviceInfoAction.class);
        registerAbilityClass("getNetworkType", NetworkTypeAction.class);
    }
}
