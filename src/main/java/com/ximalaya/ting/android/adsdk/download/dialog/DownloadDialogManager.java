/*
 * Chooses an Activity to host a download confirmation dialog for an ad, then shows one of four
 * dialog styles. start prefers the given context, then the SDK's top activity. Failing both, it
 * asks TranslucentActivityManager for a translucent activity and closes that activity when the
 * dialog is dismissed. showDialogForStyle selects the dialog class from the model's popup style,
 * wires the done callback and a fresh state callback, and records the dialog so cancel can dismiss
 * it.
 */
package com.ximalaya.ting.android.adsdk.download.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.click.TranslucentActivityManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk.InstanceHolder;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.AdDownloadStarter;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.DownloadDoneCallback;
import com.ximalaya.ting.android.adsdk.download.record.AdDownloadCallbackFactory;

public final class DownloadDialogManager implements AdDownloadStarter {

    /**
     * Holds the most recently shown dialog; each show replaces it, and cancel acts only while that
     * dialog is still showing.
     */
    Dialog currentDialog = null;

    @Override
    public final void start(Context context, final AdSDKAdapterModel model, final DownloadDoneCallback callback) {

        // With no model nothing is shown and the callback is never invoked.
        if (model == null) {
            return;
        }

        // 获取Activity
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        //判断context是否合规、合规了再展示Dialog
        if (activity == null || activity.isFinishing()) {
            // Fallback when the context is not an Activity or is finishing: use the top activity
            // from the SDK config, if that config is available.
            if (InstanceHolder.getInstance().config != null &&
                    InstanceHolder.getInstance().config.getXmSelfConfig() != null) {
                activity = InstanceHolder.getInstance().config.getXmSelfConfig().getTopActivity();
            }
        }

        Activity finalActivity = null;
        finalActivity = activity;

        // No usable activity: the dialog is shown only once the translucent activity reports it is
        // ready.
        if (finalActivity == null || finalActivity.isFinishing()) {
            TranslucentActivityManager.getInstance().init(InstanceHolder.getInstance().context,
                    new TranslucentActivityManager.ActivityReadyCallback() {
                        @Override
                        public void onActivityReady(Activity readyActivity) {
                            // The dismiss listener closes the translucent host along with the
                            // dialog.
                            showDialogForStyle(readyActivity, model, callback, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    TranslucentActivityManager.getInstance().closeTranslucentActivity();
                                }
                            });
                        }
                    });
        } else {
            showDialogForStyle(finalActivity, model, callback, null);
        }
    }

    @Override
    public final void cancel() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    final void showDialogForStyle(Activity activity, final AdSDKAdapterModel model, final DownloadDoneCallback callback, DialogInterface.OnDismissListener listener) {
        if (activity != null && !activity.isFinishing()) {

            // Style 1 shows a plain confirm with the app name, 2 an app card, and 3
            // AdDownloadDialog; any other value, for example 0, falls through to
            // DownloadConfirmDialog.
            if (model.getDownloadPopupStyle() == 1) {
                DownloadStyle1Dialog dialog = new DownloadStyle1Dialog(activity, model.getDownloadAppName());
                dialog.okListener = callback;
                // Each dialog gets its own callback built from the model, which receives show,
                // confirm and close events.
                dialog.popupCallback = AdDownloadCallbackFactory.createDownloadCallback(model);
                dialog.show();
                currentDialog = dialog;
            } else if (model.getDownloadPopupStyle() == 2) {
                DownloadStyle2Dialog dialog = new DownloadStyle2Dialog(activity, model);
                dialog.okListener = callback;
                dialog.popupCallback = AdDownloadCallbackFactory.createDownloadCallback(model);
                dialog.show();
                currentDialog = dialog;
            } else if (model.getDownloadPopupStyle() == 3) {
                AdDownloadDialog dialog = new AdDownloadDialog(activity, model);
                dialog.installCallback = callback;
                dialog.dialogListener = AdDownloadCallbackFactory.createDownloadCallback(model);
                dialog.show();
                currentDialog = dialog;
            } else {
                DownloadConfirmDialog confirmDialog = new DownloadConfirmDialog(activity, model);
                confirmDialog.downloadActionListener = callback;
                confirmDialog.stateListener = AdDownloadCallbackFactory.createDownloadCallback(model);
                confirmDialog.show();
                currentDialog = confirmDialog;
            }
            if (currentDialog != null) {
                // Set after show; a null listener on the direct path clears any dismiss listener.
                currentDialog.setOnDismissListener(listener);
            }
        } else {
            // The dialog is not shown and the done callback is never called on this path.
            Logger2.error("error !!! ", "XmDownloadTaskManager -- showDownloadDialogFromStyle " +
                    " --- context 不满足弹窗条件! activity == null " + " ");
        }
    }
}
