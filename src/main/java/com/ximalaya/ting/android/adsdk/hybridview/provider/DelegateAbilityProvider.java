/*
 * Wraps another provider and forwards registration, lookup and execution to it. Abilities added
 * through the wrapper therefore land in the wrapped provider's table, and an AuthorizedProvider
 * underneath still applies its checks. getName and setName are final in the base class, so they
 * act on the wrapper's own name field and not the delegate's.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider;

import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.ResponseMarker;

import org.json.JSONObject;

public final class DelegateAbilityProvider extends AbilityProvider implements ResponseMarker {

    /**
     * Receives every forwarded call; the wrapper's inherited ability table is not consulted by the
     * overridden methods.
     */
    protected final AbilityProvider delegate;

    private DelegateAbilityProvider(AbilityProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void registerAbilityClass(String method, Class<? extends JsAbility> service) {
        delegate.registerAbilityClass(method, service);
    }

    @Override
    public final void registerAbility(String method, JsAbility ability) {
        delegate.registerAbility(method, ability);
    }

    @Override
    public final void registerAbilityNamed(String name, JsAbility ability, String apiName) {
        delegate.registerAbilityNamed(name, ability, apiName);
    }

    @Override
    public final JsAbility getAbility(String method) {
        return delegate.getAbility(method);
    }

    @Override
    public final void putAbility(String name, JsAbility ability) {
        delegate.putAbility(name, ability);
    }

    @Override
    public final void execute(HybridPageHost page, String action, JSONObject args, String url, JsAbility.Callback callback) throws Throwable {
        delegate.execute(page, action, args, url, callback);
    }
}
