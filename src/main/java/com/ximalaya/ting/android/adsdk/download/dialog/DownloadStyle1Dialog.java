/*
 * Shows a download confirmation with a subtitle and cancel and ok buttons. The message is built in
 * onCreate, and the dialog cannot be closed by back or outside touch. show reports onShow to
 * popupCallback. Each button reports to popupCallback first, then runs its listener, then
 * dismisses. dismiss also closes the translucent host activity.
 */
package com.ximalaya.ting.android.adsdk.download.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.click.TranslucentActivityManager;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.DownloadDoneCallback;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.TaskStateCallback;

public final class DownloadStyle1Dialog extends Dialog implements View.OnClickListener {

    private TextView subTitleView;
    @Nullable
    private TextView cancelView;
    @Nullable
    private TextView okView;
    /**
     * Set by DownloadDialogManager; it runs when ok is tapped.
     */
    @Nullable
    DownloadDoneCallback okListener;
    @Nullable
    private DownloadDoneCallback cancelListener;
    @Nullable
    private String appName;
    /**
     * When non-empty this text replaces the generated download message.
     */
    private String subTitle;

    TaskStateCallback popupCallback;

    public DownloadStyle1Dialog(@NonNull Context context, @Nullable String appName) {
        super(context);
        this.appName = appName;
    }

    private void setOkListener(@Nullable DownloadDoneCallback okListener) {
        this.okListener = okListener;
    }

    private void setCancelListener(@Nullable DownloadDoneCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Runs on every dismissal, whichever activity hosts the dialog.
        TranslucentActivityManager.getInstance().closeTranslucentActivity();
    }

    @Override
    public final void onClick(View v) {
        int vId = v.getId();
        // Ids are resolved by resource name at runtime and compared with the clicked view's id;
        // clicks on any other view do nothing.
        if (vId == ResourceHelper.getId(getContext(), "main_cancel")) {
            if (popupCallback != null) {
                // The state callback hears of the click before the listener runs.
                popupCallback.onClose();
            }
            if (cancelListener != null) {
                cancelListener.onDone();
            }
            dismiss();
        } else if (vId == ResourceHelper.getId(getContext(), "main_ok")) {
            if (popupCallback != null) {
                popupCallback.onConfirm();
            }
            if (okListener != null) {
                okListener.onDone();
            }
            dismiss();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow()!=null){
            //设置背景色为完全透明
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Full screen width, height fitted to the content, centred.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            getWindow().setAttributes(params);
        }
        View view = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext()))
                .inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_dialog_download_style_1"), null, false);
        setContentView(view);
        subTitleView = findViewById(ResourceHelper.getId(getContext(), "main_sub_title"));
        cancelView = findViewById(ResourceHelper.getId(getContext(), "main_cancel"));
        okView = findViewById(ResourceHelper.getId(getContext(), "main_ok"));
        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
        if (okView != null) {
            okView.setOnClickListener(this);
        }
        // Outside touch and back are both disabled, so only the two buttons can close the dialog,
        // and each reports to popupCallback.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        if ( !TextUtils.isEmpty(subTitle)) {
            subTitleView.setText(subTitle);
        } else {
            // An empty or null app name is replaced by a fixed placeholder name before the message
            // is built.
            if (TextUtils.isEmpty(appName)) appName = "此应用";

            // The non-Wi-Fi warning is prefixed only on a mobile network; otherwise the message is
            // just the download question with the app name.
            String message = (NetworkType.isMobileNetwork(getContext()) ? "当前为非WI-FI环境，" : "") + "确定下载" + appName + "?";
            subTitleView.setText(message);
        }
    }

    @Override
    public final void show() {
        // super.show runs onCreate the first time, so the views exist before onShow is reported.
        super.show();
        if (popupCallback != null) {
            popupCallback.onShow();
        }
    }

    private void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    private void setPopupCallback(TaskStateCallback popupCallback) {
        this.popupCallback = popupCallback;
    }
}
