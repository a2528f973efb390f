/*
 * Maps the JS bridge calls "share" and "openLink" to their action classes under an authorized
 * provider.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import com.ximalaya.ting.android.adsdk.hybridview.provider.AuthorizedProvider;

public class ShareProvider extends AuthorizedProvider {
    public ShareProvider() {
        registerAbilityClass("share", ShareAction.class);
        registerAbilityClass("openLink", OpenLinkAction.class);
    }
}
