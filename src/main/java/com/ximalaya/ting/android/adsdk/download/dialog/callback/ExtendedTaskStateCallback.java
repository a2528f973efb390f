/*
 * Adds cancel and error events to the four TaskStateCallback dialog events.
 */
package com.ximalaya.ting.android.adsdk.download.dialog.callback;

public interface ExtendedTaskStateCallback extends TaskStateCallback {
    void onCancel();

    void onError();
}
