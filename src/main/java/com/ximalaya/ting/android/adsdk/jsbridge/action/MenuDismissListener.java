/*
 * Dismiss listener bound to one MoreMenuProvider. On dismissal it sets the provider's menuDialog
 * to null, so the next showItemMenu call builds a fresh dialog.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import android.content.DialogInterface;

final class MenuDismissListener implements DialogInterface.OnDismissListener {
    final MoreMenuProvider menuProvider;

    MenuDismissListener(MoreMenuProvider provider) {
        this.menuProvider = provider;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.menuProvider.menuDialog = null;
    }
}
