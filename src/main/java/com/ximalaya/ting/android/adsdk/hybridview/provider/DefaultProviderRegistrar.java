/*
 * Registers providers in the shared AbilityRegistry under keys built from the api name.
 * Constructing it registers ConfigProviderBase as a class, so its instance is made on the first
 * lookup. Keys are built with String.valueOf, so a null apiName becomes the text "null" rather
 * than a null key.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider;

import com.ximalaya.ting.android.adsdk.hybridview.ResponseMarker;
import com.ximalaya.ting.android.adsdk.hybridview.provider.config.ConfigProviderBase;

public class DefaultProviderRegistrar implements ResponseMarker {
    public DefaultProviderRegistrar() {
        // Registers a class only, so no provider exists until AbilityRegistry.getProvider first
        // asks for this key.
        registerProviderClass("", ConfigProviderBase.class);
    }

    private static void registerProvider(String apiName, AuthorizedProvider authorizedProvider) {
        String key = "".concat(String.valueOf(apiName));
        AbilityRegistry.Holder.INSTANCE.registerProvider(key, authorizedProvider);
    }

    public static void registerProviderClass(String apiName, Class<? extends AuthorizedProvider> cls) {
        String key = "".concat(String.valueOf(apiName));
        AbilityRegistry.Holder.INSTANCE.registerProviderClass(key, cls);
    }

    private static void registerAbility(String apiName, String method, JsAbility ability) {
        String key = "".concat(String.valueOf(apiName));
        AbilityRegistry registry = AbilityRegistry.Holder.INSTANCE;
        // key can never be null here, so in effect only method and ability are checked.
        if (key != null && method != null && ability != null) {
            AbilityProvider provider = registry.getProvider(key);
            if (provider == null) {
                // registerProvider may store a factory delegate in place of this object; the
                // ability is still added to this local object.
                provider = new AbilityProvider();
                registry.registerProvider(key, provider);
            }
            provider.putAbility(method, ability);
        }
    }
}
