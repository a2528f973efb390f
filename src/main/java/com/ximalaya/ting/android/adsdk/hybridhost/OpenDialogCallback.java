/*
 * Holds the dialog arguments from ExternalUrlHandler.openExternalUrl while
 * TranslucentActivityManager prepares an activity, then passes them back to showOpenDialog on the
 * activity it supplies.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

import android.app.Activity;
import android.content.Intent;

import com.ximalaya.ting.android.adsdk.click.TranslucentActivityManager;

final class OpenDialogCallback implements TranslucentActivityManager.ActivityReadyCallback {

    final ExternalUrlHandler handler;

    final String message;

    final Intent intent;

    final String appLabel;

    OpenDialogCallback(ExternalUrlHandler handler, String message, Intent intent, String appLabel) {
        this.handler = handler;
        this.message = message;
        this.intent = intent;
        this.appLabel = appLabel;
    }

    @Override
    public void onActivityReady(Activity activity) {
        handler.showOpenDialog(activity, message, intent, appLabel);
    }
}
