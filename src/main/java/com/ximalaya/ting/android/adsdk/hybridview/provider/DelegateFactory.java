/*
 * Supplies the object AbilityRegistry.registerProvider stores in place of each provider; returning
 * null keeps the original.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider;

public interface DelegateFactory {
    DelegateAbilityProvider createDelegate();
}
