/*
 * Maps the JS bridge calls "setMenu" and "close" to their ability classes under an authorized
 * provider.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import com.ximalaya.ting.android.adsdk.hybridview.provider.AuthorizedProvider;

public class MenuCloseProvider extends AuthorizedProvider {
    public MenuCloseProvider() {
        registerAbilityClass("setMenu", MoreMenuProvider.class);
        registerAbilityClass("close", CloseAction.class);
    }
}
