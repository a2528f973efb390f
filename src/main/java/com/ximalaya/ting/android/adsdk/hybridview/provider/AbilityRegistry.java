/*
 * Holds one process-wide registry from service names to AbilityProvider entries. Each entry keeps
 * a class and an optional instance. getProvider creates a missing instance from the class, names
 * it after the service and stores it through registerProvider. When a DelegateFactory is set,
 * registerProvider swaps in the delegate it creates for the provider it was given. On that first
 * lookup the caller receives the freshly built instance, while later lookups return whatever was
 * stored.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider;

import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.hybridview.ResponseMarker;
import com.ximalaya.ting.android.adsdk.hybridview.model.JsCommandArgs;

import java.util.HashMap;
import java.util.Map;

public final class AbilityRegistry implements ResponseMarker {

    public static final class Holder {
        /**
         * Created when Holder is first touched; every static helper in these files goes through
         * this field.
         */
        public static AbilityRegistry INSTANCE = new AbilityRegistry();

        private Holder() {
        }
    }

    /**
     * Service name to provider entry; an entry with a class but no instance is filled on first
     * getProvider.
     */
    private Map<String, Ability<AbilityProvider>> providers = new HashMap<>();

    private DelegateFactory factory;

    private AbilityRegistry() {
    }

    private static AbilityRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public final AbilityProvider getProvider(String apiName) {
        AbilityProvider providerImpl = null;
        try {
            Ability<AbilityProvider> providerAbility = providers.get(apiName);
            // Unknown names and class-less entries give null, and so do construction failures,
            // which are only printed.
            if (providerAbility == null || providerAbility.abilityCls == null)
                return null;
            if (providerAbility.abilityImpl != null) {
                providerImpl = providerAbility.abilityImpl;
            } else {
                providerImpl = providerAbility.abilityCls.newInstance();
                // The name is set before registering, so the instance knows its service name even
                // if registerProvider stores a delegate in its place.
                providerImpl.setName(apiName);
                registerProvider(apiName, providerImpl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return providerImpl;
    }

    private AbilityProvider getProviderFor(JsCommandArgs jsCommandArgs) {
        // A null command or an empty service name resolves to no provider instead of a lookup.
        if (jsCommandArgs != null && !TextUtils.isEmpty(jsCommandArgs.service)) {
            return getProvider(jsCommandArgs.service);
        } else {
            return null;
        }
    }

    private void registerAbility(String apiName, String method, JsAbility service) {
        // Calls with any null argument are ignored; a missing provider is created as a plain
        // AbilityProvider and registered before the ability is added to it.
        if (apiName != null && method != null && service != null) {
            AbilityProvider provider = getProvider(apiName);
            if (provider == null) {
                provider = new AbilityProvider();
                registerProvider(apiName, provider);
            }
            provider.putAbility(method, service);
        }
    }

    public final void registerProviderClass(String apiName, Class<? extends AbilityProvider> cls) {
        // Replaces any existing entry, so a previously cached instance under this name is
        // discarded.
        providers.put(apiName, new Ability<>(cls, null));
    }

    public final void registerProvider(String apiName, AbilityProvider provider) {
        if (provider != null) {
            // When the factory returns a delegate, that delegate is stored instead of provider; a
            // null result keeps provider.
            if (factory != null) {
                DelegateAbilityProvider delegateAbilityProvider = factory.createDelegate();
                if (delegateAbilityProvider != null) {
                    provider = delegateAbilityProvider;
                }
            }
            // An existing entry keeps its registered class and only gets the new instance;
            // otherwise the class is taken from the instance being stored.
            if (providers.get(apiName) != null) {
                providers.get(apiName).abilityImpl = provider;
            } else {
                providers.put(apiName, new Ability<>(provider.getClass(), provider));
            }
        }
    }

    private void registerProviders(Map<String, AbilityProvider> providers) {
        if (providers != null) {
            for (String key : providers.keySet()) {
                // Null keys and null providers in the map are skipped.
                if (key != null && providers.get(key) != null) {
                    registerProvider(key, providers.get(key));
                }
            }
        }
    }

    /**
     * Only affects registerProvider calls made after it; providers already stored are not wrapped.
     */
    private static void setFactory(DelegateFactory factory) {
        Holder.INSTANCE.factory = factory;
    }
}
