/*
 * Shows a download prompt dialog for an ad's app, fills it from an AdSDKAdapterModel and keeps its
 * progress button in step with the download manager. onCreate sets up a full-width, centred
 * window, registers the dialog with XmDownloadTaskManager as a download listener and binds the
 * views; dismiss undoes that registration and closes the translucent activity. Download callbacks
 * are matched to this ad by comparing the download URL with the model's real link, and only
 * progress and success change the button. The button's state decides what a click does: in the
 * default state it reports confirm and install, otherwise it opens a download list and closes the
 * dialog.
 */
package com.ximalaya.ting.android.adsdk.download.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadTaskListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IMainAppSelfConfig;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IXmSelfConfig;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.click.TranslucentActivityManager;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.DownloadDoneCallback;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.TaskStateCallback;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.helper.AdActivityLauncher;
import com.ximalaya.ting.android.adsdk.view.XmAdRoundRectImageView;
import com.ximalaya.ting.android.adsdk.view.XmAdTextProgressBar;

public final class AdDownloadDialog extends Dialog implements IDownloadTaskListener {

    private AdSDKAdapterModel adModel;
    DownloadDoneCallback installCallback;
    private DownloadDoneCallback dismissCallback;
    TaskStateCallback dialogListener;
    private DownloadDoneCallback cancelCallback;
    private XmAdRoundRectImageView iconView;
    private LinearLayout dialogLayout;
    private TextView titleView;
    private TextView descView;
    private XmAdTextProgressBar progressButton;
    private ImageView closeView;
    private String realLink;
    private LinearLayout starLayout;

    /**
     * Shared by the button and, depending on the click area setting, by other views, so every one
     * of those views behaves the same way on click.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Default state means no progress has been reported for this ad yet; the click only
            // notifies the listener and install callback and leaves the dialog open. Once
            // onProgress or onSuccess has switched the button to downloading, a click goes to the
            // else branch instead.
            if (progressButton.getState() == XmAdTextProgressBar.STATE_DEFAULT) {
                if (dialogListener != null) {
                    dialogListener.onConfirm();
                }
                if (installCallback != null) {
                    installCallback.onDone();
                }
            } else {
                IXmSelfConfig selfConfig = XmAdSdk.getInstance().config != null ? XmAdSdk.getInstance().config.getXmSelfConfig() : null;
                // The SDK's own download list activity is launched only when the host app's jump
                // strategy is absent or its jumpToDownloadListPage returns false; a true return
                // means the host handled the jump itself.
                if (!(selfConfig instanceof IMainAppSelfConfig) || ((IMainAppSelfConfig) selfConfig).getJumpStrategy() == null
                        || !((IMainAppSelfConfig) selfConfig).getJumpStrategy().jumpToDownloadListPage()) {
                    Context context = XmAdSdk.InstanceHolder.getInstance().context;
                    Intent intent = AdActivityLauncher.createAdActivityIntent(context, "XmAdDownloadListActivity");
                    if (intent != null) {
                        AdCommonUtils.startActivitySafely(context, intent);
                    }
                }
                // The dismiss callback runs before dismiss(), so it fires while the dialog is
                // still registered as a listener.
                if (dismissCallback != null) {
                    dismissCallback.onDone();
                }
                dismiss();
            }
        }
    };

    /**
     * adModel may be null; the dialog still shows its layout but bindViews leaves the texts, icon
     * and extra click areas unset.
     */
    public AdDownloadDialog(@NonNull Context context, AdSDKAdapterModel adModel) {
        super(context);
        this.adModel = adModel;
        if (adModel != null) {
            realLink = adModel.getRealLink();
        }
    }

    @Override
    public void dismiss() {
        // Besides hiding the window, each dismiss closes the translucent activity and unregisters
        // this listener, so progress updates stop reaching a closed dialog.
        super.dismiss();
        TranslucentActivityManager.getInstance().closeTranslucentActivity();
        XmDownloadTaskManager.getInstance().removeTaskListener(this);
    }

    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed cancels a cancelable dialog, which goes through the overridden
        // dismiss(); onFinish is reported after that.
        super.onBackPressed();
        if (dialogListener != null) {
            dialogListener.onFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.CENTER;
            // A transparent window background lets only the inflated layout's own background show
            // around the content.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setAttributes(wl);
        }
        LayoutInflater layoutInflater = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext()));
        int layoutId = ResourceHelper.getLayoutId(getContext(), "xm_ad_dialog_download_style_3");
        // The layout is found by name through ResourceHelper rather than an R constant, and
        // inflated through the wrapped inflater so any installed factory handles custom views such
        // as the progress bar.
        setContentView(layoutInflater.inflate(layoutId, null, false));
        // Touches outside do not close the dialog, so the close button, back key or button click
        // are the only exits.
        setCanceledOnTouchOutside(false);
        // The listener is registered on every onCreate and removed in dismiss().
        XmDownloadTaskManager.getInstance().addTaskListener(this);
        bindViews();
    }

    private void bindViews() {
        dialogLayout = (LinearLayout) findViewById(ResourceHelper.getId(getContext(), "main_download_style_3_dialog_layout"));
        iconView = (XmAdRoundRectImageView) findViewById(ResourceHelper.getId(getContext(), "main_download_style_3_icon"));
        titleView = (TextView) findViewById(ResourceHelper.getId(getContext(), "main_download_style_3_title"));
        descView = (TextView) findViewById(ResourceHelper.getId(getContext(), "main_download_style_3_desc"));
        progressButton = (XmAdTextProgressBar) findViewById(ResourceHelper.getId(getContext(), "main_download_style_3_btn_ok"));
        closeView = (ImageView) findViewById(ResourceHelper.getId(getContext(), "main_download_style_3_close"));
        starLayout = (LinearLayout) findViewById(ResourceHelper.getId(getContext(), "main_download_style_3_star"));

        // Close and button listeners are attached before the null-model check, so both work even
        // when there is no model.
        closeView.setOnClickListener(closeClickListener);
        progressButton.setState(XmAdTextProgressBar.STATE_DEFAULT);
        progressButton.setOnClickListener(downloadClickListener);

        if (adModel == null) {
            return;
        }

        // Click area 2 makes the whole layout clickable, area 1 makes icon, title, description and
        // stars clickable, and any other value leaves only the button.
        if (adModel.getDownloadPopUpClickArea() == 2) {
            dialogLayout.setOnClickListener(downloadClickListener);
        } else if (adModel.getDownloadPopUpClickArea() == 1) {
            iconView.setOnClickListener(downloadClickListener);
            titleView.setOnClickListener(downloadClickListener);
            descView.setOnClickListener(downloadClickListener);
            starLayout.setOnClickListener(downloadClickListener);
        }
        if (XmAdSdk.InstanceHolder.getInstance().getImageSource() != null) {
            XmAdSdk.InstanceHolder.getInstance().getImageSource().displayImage(adModel.getDownloadAppLogo(),
                    iconView, null, null);
        }
        titleView.setText(adModel.getDownloadAppName());
        String downloadAppDesc = adModel.getDownloadAppDesc();
        // An empty description is hidden with INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if (TextUtils.isEmpty(downloadAppDesc)) {
            descView.setVisibility(View.INVISIBLE);
        } else {
            String description = downloadAppDesc;
            // Descriptions over 32 characters are cut: a 40-character text becomes its first 32
            // characters plus "...", 35 in all; exactly 32 is shown whole.
            if (downloadAppDesc.length() > 32) {
                description = downloadAppDesc.substring(0, 32) + "...";
            }
            descView.setVisibility(View.VISIBLE);
            descView.setText(description);
        }
    }

    /**
     * 点击关闭按钮，通知回调并关闭弹窗
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialogListener != null) {
                dialogListener.onClose();
            }
            if (cancelCallback != null) {
                cancelCallback.onDone();
            }
            // Close reports onClose and the cancel callback, but not the dismiss callback, which
            // only the download branch of the button calls.
            dismiss();
        }
    };

    @Override
    public void show() {
        // super.show runs onCreate on first display, so onShow is reported after the views are
        // bound and the listener is registered.
        super.show();
        if (dialogListener != null) {
            dialogListener.onShow();
        }
    }

    /**
     * The callbacks set here are the only hooks the click handlers notify; each may be left null,
     * and every use is null-checked.
     */
    private void setCancelCallback(@Nullable DownloadDoneCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    private void setDismissCallback(DownloadDoneCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    private void setInstallCallback(@Nullable DownloadDoneCallback installCallback) {
        this.installCallback = installCallback;
    }

    private void setDialogListener(TaskStateCallback dialogListener) {
        this.dialogListener = dialogListener;
    }


    /**
     * Starts, pauses, removals, errors, install events and APK opens leave the dialog unchanged.
     */
    @Override
    public void onStart(XmDownloadInfo downloadInfo, boolean waitingWifi) {
    }

    @Override
    public void onProgress(XmDownloadInfo downloadInfo) {
        // Progress for other downloads is ignored; only a URL equal to this ad's real link updates
        // the button.
        if (TextUtils.equals(downloadInfo.url, adModel.getRealLink())) {
            TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                @Override
                public void run() {
                    // progressButton is null until bindViews runs, so updates arriving before
                    // onCreate are dropped; the progress is set before switching to the
                    // downloading state.
                    if (progressButton != null) {
                        progressButton.setProgress(downloadInfo.progress);
                        progressButton.setState(XmAdTextProgressBar.STATE_DOWNLOADING);
                    }
                }
            });

        }
    }

    @Override
    public void onPause(XmDownloadInfo downloadInfo) {
    }

    @Override
    public void onSuccess(final XmDownloadInfo downloadInfo) {
        // Like onProgress, only a finished download of this ad's link sets the button to 102 at
        // 100; with a null model nothing is updated.
        if (adModel == null || !TextUtils.equals(downloadInfo.url, adModel.getRealLink())) {
            return;
        }
        TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
            @Override
            public void run() {
                if (progressButton != null) {
                    progressButton.setState(XmAdTextProgressBar.STATE_DOWNLOADING);
                    progressButton.setProgress(100);
                }
            }
        });
    }

    @Override
    public void onRemove(XmDownloadInfo downloadInfo) {
    }

    @Override
    public void onError(XmDownloadInfo downloadInfo) {

    }

    @Override
    public void onInstallBegin(XmDownloadInfo downloadInfo) {

    }

    @Override
    public void onInstallSuccess(XmDownloadInfo downloadInfo) {


    }

    @Override
    public void onOpenApk(XmDownloadInfo downloadInfo, boolean isOpenFailed) {

    }

}
