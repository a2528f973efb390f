/*
 * Passes ConfigProvider.class to registerAbilityClass under the ability name "config" when
 * constructed.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider.config;

import com.ximalaya.ting.android.adsdk.hybridview.provider.AuthorizedProvider;

public class ConfigProviderBase extends AuthorizedProvider {
    public ConfigProviderBase() {
        registerAbilityClass("config", ConfigProvider.class);
    }
}
