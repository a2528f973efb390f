/*
 * Shows a download confirmation styled as an app card, with an icon, name, shortened description
 * and a star row. bindViews fills it from the ad model and wires ok and cancel. The model's click
 * area setting can make more of the card act as ok. Ok and cancel report to popupCallback, run
 * their listener and dismiss, and dismiss also closes the translucent host. Back stays enabled.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.click.TranslucentActivityManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk.InstanceHolder;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.DownloadDoneCallback;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.TaskStateCallback;
import com.ximalaya.ting.android.adsdk.view.XmAdRoundRectImageView;

public final class DownloadStyle2Dialog extends Dialog {

    DownloadDoneCallback okListener;

     /**
      * Receives onShow, onConfirm, onClose and onFinish; each use is null-checked.
      */
     TaskStateCallback popupCallback;

    private DownloadDoneCallback cancelListener;

    private AdSDKAdapterModel appModel;

    private LinearLayout rootLayout;
    private XmAdRoundRectImageView iconView;
    private TextView titleView;
    private TextView descView;
    private TextView okButton;
    private TextView cancelButton;
    private LinearLayout starLayout;

    public DownloadStyle2Dialog(@NonNull Context context, AdSDKAdapterModel downloadTaskModel) {
        super(context);
        this.appModel = downloadTaskModel;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Runs on every dismissal, including one triggered by back.
        TranslucentActivityManager.getInstance().closeTranslucentActivity();
    }

    /**
     * Back is still allowed here, unlike style 1, and reports onFinish rather than onClose.
     */
    @Override
    public final void onBackPressed() {
        // setCancelable is never turned off here, so super cancels the dialog, which goes through
        // the overridden dismiss and closes the translucent host.
        super.onBackPressed();
        if (popupCallback != null) {
            popupCallback.onFinish();
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow()!=null){
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            //设置背景色为完全透明
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setAttributes(params);
        }
        View view = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext()))
                .inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_dialog_download_style_2"), null, false);
        setContentView(view);
        // Only outside touch is blocked; back still closes the dialog.
        setCanceledOnTouchOutside(false);
        // Must follow setContentView, since findViewById needs the inflated layout.
        bindViews();
    }

    @Override
    public final void show() {
        super.show();
        if (popupCallback != null) {
            popupCallback.onShow();
        }
    }

    private void bindViews() {
        rootLayout = (LinearLayout) findViewById(ResourceHelper.getId(getContext(), "main_download_style_2_dialog_view"));
        iconView = (XmAdRoundRectImageView) findViewById(ResourceHelper.getId(getContext(), "main_download_style_2_icon"));
        titleView = (TextView) findViewById(ResourceHelper.getId(getContext(), "main_download_style_2_title"));
        descView = (TextView) findViewById(ResourceHelper.getId(getContext(), "main_download_style_2_desc"));
        okButton = (TextView) findViewById(ResourceHelper.getId(getContext(), "main_download_style_2_btn_ok"));
        cancelButton = (TextView) findViewById(ResourceHelper.getId(getContext(), "main_download_style_2_btn_cancel"));
        starLayout = (LinearLayout) findViewById(ResourceHelper.getId(getContext(), "main_download_style_2_star"));

        // Wired before the null-model check, so both buttons work even without a model.
        cancelButton.setOnClickListener(cancelClickListener);
        okButton.setOnClickListener(okClickListener);
        if (appModel == null) return;

        // Area 2 makes the whole card confirm, and area 1 makes the icon, title, description and
        // stars confirm. Any other value leaves only the ok button.
        if (appModel.getDownloadPopUpClickArea() == 2) {
            rootLayout.setOnClickListener(okClickListener);
        } else if (appModel.getDownloadPopUpClickArea() == 1) {
            iconView.setOnClickListener(okClickListener);
            titleView.setOnClickListener(okClickListener);
            descView.setOnClickListener(okClickListener);
            starLayout.setOnClickListener(okClickListener);
        }

        // The icon is loaded only when the SDK has an image source; otherwise it keeps the
        // layout's default.
        if (InstanceHolder.getInstance().getImageSource() != null) {
            InstanceHolder.getInstance().getImageSource().displayImage(appModel.getDownloadAppLogo(), iconView, null, null );
        }
        titleView.setText(appModel.getDownloadAppName());

        String appDesc = appModel.getDownloadAppDesc();
        // A null or empty description hides the line entirely.
        if (TextUtils.isEmpty(appDesc)) {
            descView.setVisibility(View.GONE);
        } else {
            // 限制长度
            if (appDesc.length() > 32) {
                // Keeps the first 32 characters and appends "..."; a 40-character description
                // becomes 35 characters, and one of exactly 32 is left unchanged.
                appDesc = appDesc.substring(0,32) + "...";
            }
            descView.setVisibility(View.VISIBLE);
            descView.setText(appDesc);
        }
    }

    private void setCancelListener(@Nullable DownloadDoneCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    private void setOkListener(@Nullable DownloadDoneCallback okListener) {
        this.okListener = okListener;
    }

    private void setPopupCallback(TaskStateCallback popupCallback) {
        this.popupCallback = popupCallback;
    }

    /**
     * Field initializers run during construction, so this listener exists before onCreate calls
     * bindViews.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupCallback != null) {
                popupCallback.onConfirm();
            }
            if (okListener != null) {
                okListener.onDone();
            }
            // Dismiss comes after both callbacks, so they run while the dialog is still showing.
            dismiss();
        }
    };
    /**
     * Mirrors okClickListener, but reports onClose and runs cancelListener instead.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (popupCallback != null) {
                popupCallback.onClose();
            }
            if (cancelListener != null) {
                cancelListener.onDone();
            }
            dismiss();
        }
    };
}
