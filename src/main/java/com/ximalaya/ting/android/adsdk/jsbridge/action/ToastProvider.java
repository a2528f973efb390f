/*
 * Registers ToastAction under the ability name "toast" when the provider is constructed.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import com.ximalaya.ting.android.adsdk.hybridview.provider.AuthorizedProvider;

public class ToastProvider extends AuthorizedProvider {
    public ToastProvider() {
        registerAbilityClass("toast", ToastAction.class);
    }
}
