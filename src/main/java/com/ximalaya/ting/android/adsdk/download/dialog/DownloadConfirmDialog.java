/*
 * Shows a full-screen confirmation dialog for downloading an ad's app, with the app's details, a
 * permission list panel, an in-dialog privacy web page and a progress button that drives the
 * download through XmDownloadTaskManager. The constructor derives the initial downloadInfo from
 * the ad model, onCreate binds views and registers the dialog as a task listener, and dismiss
 * unregisters it. Task callbacks for the ad's real link replace downloadInfo and move the button
 * between states on the UI thread. A button click branches on that state to open, install,
 * confirm, resume or jump to a download list. Outside listeners learn of show, confirm and cancel.
 */
package com.ximalaya.ting.android.adsdk.download.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.download.dialog.callback.DownloadDoneCallback;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.ExtendedTaskStateCallback;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.TaskStateCallback;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadTaskListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.click.TranslucentActivityManager;
import com.ximalaya.ting.android.adsdk.data.PermissionInfo;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.helper.AdActivityLauncher;
import com.ximalaya.ting.android.adsdk.view.XmAdTextProgressBar;

import java.util.List;

/**
 * The same instance is both the dialog and the download listener, so the object added in onCreate
 * is exactly the one removed in dismiss.
 */
public final class DownloadConfirmDialog extends Dialog implements IDownloadTaskListener {

    private LinearLayout bottomLayout;
    private XmAdTextProgressBar progressButton;
    private LinearLayout downloadInfoLayout;
    private ImageView closeButton;
    private ImageView appIconView;
    private TextView appTitleView;
    private TextView appDescView;
    private TextView permissionView;
    private TextView privacyView;
    private TextView versionView;
    private TextView appSizeView;
    private TextView developerView;

    private RelativeLayout permissionLayout;
    private ImageView permissionCloseView;
    private ListView permissionListView;

    private LinearLayout privacyLayout;
    private WebView privacyWebView;
    private TextView privacyTitleView;
    private ImageView privacyCloseView;

    private PermissionAdapter permissionAdapter;
    private Context context;

    private AdSDKAdapterModel adModel;
    private XmDownloadInfo downloadInfo;

    private DownloadDoneCallback cancelListener;
    /**
     * Told when a click hands the next step back to the caller: a confirm in the default state, a
     * failed app open or a failed install.
     */
    DownloadDoneCallback downloadActionListener;

    /**
     * Receives onShow from show, onConfirm and onCancel from the buttons, and onError and onFinish
     * from the permission and privacy panels.
     */
    ExtendedTaskStateCallback stateListener;


    /**
     * Shared by the bottom layout, the progress button and, when the model allows it, the info
     * area, so all of them act the same way.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            // downloadInfo is null only when the dialog was built with a null model and no
            // matching task callback has arrived; clicks then do nothing.
            if(null == downloadInfo){
                return;
            }

            int state = progressButton.getState();

            // When openApp succeeds control falls through to the dismiss at the end; when it fails
            // the caller is told and the dialog stays open.
            if(state == XmAdTextProgressBar.STATE_OPEN ) {
                if(!XmDownloadTaskManager.getInstance().openApp(getContext(), downloadInfo)){
                    if(null != downloadActionListener){
                        downloadActionListener.onDone();
                    }
                    return;
                }
            }

            // 安装
            else if(state == XmAdTextProgressBar.STATE_INSTALL){
                // The install branch always returns without dismissing, so the dialog stays up
                // whether or not install starts; only a failure notifies downloadActionListener.
                boolean installSuccess = XmDownloadTaskManager.getInstance().install(getContext(), downloadInfo, true);
                if(!installSuccess){
                    Logger2.debug(" -------msg", " ------- 安装失败， 要下载");
                    if(null != downloadActionListener){
                        downloadActionListener.onDone();
                    }
                }
                return;
            }

            else if(state == XmAdTextProgressBar.STATE_DEFAULT ){
                if(null != stateListener){
                    stateListener.onConfirm();
                }
                if(null != downloadActionListener){
                    downloadActionListener.onDone();
                }
                return;
            }

            // 继续下载
            else if(state == XmAdTextProgressBar.STATE_PAUSED){
                // Reached after a pause and also after an error, since onError sets the paused
                // state too; the dialog stays open to show the resumed progress.
                XmDownloadTaskManager.getInstance().reStart(getContext(), downloadInfo);
                return;
            }

            // 跳转到下载列表
            else if(state == XmAdTextProgressBar.STATE_DOWNLOADING){

                // If the host config, its jump strategy, or that strategy's own handling is
                // missing or declines, the SDK's own download list activity is started instead.
                if(XmAdSdk.getMainAppSelfConfig() == null || XmAdSdk.getMainAppSelfConfig().getJumpStrategy() == null
                        || !XmAdSdk.getMainAppSelfConfig().getJumpStrategy().jumpToDownloadListPage()) {
                    Intent intent = AdActivityLauncher.createAdActivityIntent(XmAdSdk.getInstance().context, "XmAdDownloadListActivity");
                    if (intent != null) {
                        AdCommonUtils.startActivitySafely(XmAdSdk.getInstance().context, intent);
                    }
                }
            }
            else{
                // Any other state is ignored, so an unknown button state never dismisses the
                // dialog.
                return;
            }
            // Only the successful open and the downloading branches get here.
            dismiss();
        }
    };

    /**
     * Both listeners are told before dismiss, and dismiss also unregisters the task listener.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(null != stateListener){
                stateListener.onCancel();
            }

            if(null != cancelListener){
                cancelListener.onDone();
            }

            dismiss();
        }
    };

    private View.OnClickListener permissionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The list is built before the panel becomes visible so it never appears empty on
            // first open.
            setupPermissionList();

            permissionLayout.setVisibility(View.VISIBLE);

            if(null != stateListener){
                stateListener.onError();
            }
        }
    };

    private View.OnClickListener permissionCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            permissionLayout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            privacyLayout.setVisibility(View.VISIBLE);

            // Reloads when the page is already on the policy URL so reopening shows a fresh copy
            // without pushing another history entry; otherwise the policy is loaded from scratch.
            if(privacyWebView.getUrl() != null && privacyWebView.getUrl().equals(adModel.getAppPrivacyPolicy())){
                privacyWebView.reload();
            }
            else{
                privacyWebView.loadUrl(adModel.getAppPrivacyPolicy());
            }

            if(null != stateListener){
                stateListener.onFinish();
            }
        }
    };

    private View.OnClickListener privacyCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The field is null if the layout has no view with that id, in which case the close
            // tap does nothing.
            if(null == privacyWebView){
                return;
            }

            // The close icon acts as a back button inside the page first. Example: after following
            // two links, the first two taps go back and the third clears history, form data and
            // cache and hides the panel.
            if(privacyWebView.canGoBack()){
                privacyWebView.goBack();
            }
            else{
                privacyWebView.clearHistory();
                privacyWebView.clearFormData();
                privacyWebView.clearCache(true);
                privacyLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 权限列表适配器
     */
     final class PermissionAdapter extends ArrayAdapter<List<PermissionInfo>> {

        /**
         * The superclass is built without items, so its own storage stays empty; getCount and
         * getView read this list instead, and it is held by reference rather than copied.
         */
        private List<AdSDKAdapterModel.AdSDKAppPermission> permissions;

        public PermissionAdapter(@NonNull Context context, int resource, List<AdSDKAdapterModel.AdSDKAppPermission> permissions) {
            super(context, resource);
            this.permissions = permissions;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so the ListView shows nothing.
            return permissions == null ? 0 : permissions.size();
        }

        @Override
        public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // A fresh row is inflated on every call; convertView is not reused.
            final View view = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())
            ).inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_sdk_permission_item"), parent, false);

            // With zero rows this is not reached through the ListView, but it keeps a direct call
            // with an empty list from indexing into it.
            if(permissions == null || permissions.isEmpty()){
                return view;
            }

            final AdSDKAdapterModel.AdSDKAppPermission permissionInfo = permissions.get(position);
            TextView titleView = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_item_permission_title"));
            TextView descView = view.findViewById(ResourceHelper.getId(getContext(), "xm_ad_item_permission_desc"));

            titleView.setText(permissionInfo.getPermissionName());
            descView.setText(permissionInfo.getPermissionDesc());

            return view;
        }
    }

    final class PrivacyWebViewClient extends WebViewClient {
        private PrivacyWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs with this custom scheme are handed to the system as an ACTION_VIEW intent; if
            // no activity can take it the exception is only printed.
            if(url != null && url.startsWith("iting://")){
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Returning true in both branches means the WebView never loads a URL on its own;
                // ordinary links are loaded explicitly into privacyWebView, which adds them to its
                // back history.
                return true;
            }
            else{
                privacyWebView.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

     final class PrivacyChromeClient extends WebChromeClient {
        private PrivacyChromeClient() {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if(privacyTitleView != null){
                // An empty or null page title falls back to the fixed default title text.
                if(TextUtils.isEmpty(title)){
                    privacyTitleView.setText("隐私协议");
                }
                else{
                    privacyTitleView.setText(title);
                }
            }
        }
    }

    public DownloadConfirmDialog(@NonNull Context context, AdSDKAdapterModel model) {
        // The full-screen style is looked up by resource name at runtime rather than by a compiled
        // R id.
        super(context, ResourceHelper.getStyleId(context, "xm_ad_sdk_dialog_style_4_full_screen"));
        this.context = context;
        this.adModel = model;
        if(null != adModel){
            // With a null model downloadInfo stays null until a task callback supplies one.
            this.downloadInfo = XmDownloadTaskManager.getInstance().createDownloadInfoByAdModel(adModel);
        }
    }

    @Override
    public void dismiss() {
        // The translucent activity is closed and the listener removed after the dialog itself is
        // dismissed, so no further task callback updates this dialog.
        super.dismiss();
        TranslucentActivityManager.getInstance().closeTranslucentActivity();
        XmDownloadTaskManager.getInstance().removeTaskListener(this);
    }

    @Override
    public void onBackPressed() {
        // Because onCreate sets the dialog not cancelable, the default back handling does not
        // close it.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this precedes the
        // inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full width and height, bottom gravity, transparent background and zero decor padding let
        // the inflated layout cover the whole screen.
        if(getWindow() != null){
            getWindow().setWindowAnimations(ResourceHelper.getStyleId(context, "xm_ad_sdk_dialog_style_4_anim"));
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(lp);
        }

        try {
            // The system title divider is looked up by name and made transparent if present; any
            // failure in the lookup is printed and ignored.
            View titleDivider = findViewById(getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            if (titleDivider != null)
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {e.printStackTrace();}
        LayoutInflater inflater = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext()));
        setContentView(inflater.inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_dialog_download_style_4"), null, false));

        // Neither a touch outside nor the back key closes the dialog; only the close icon or the
        // action branches that reach dismiss do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The dialog registers for every task's events. The handlers that update the button filter
        // by the ad's real link.
        XmDownloadTaskManager.getInstance().addTaskListener(this);

        // bindViews must run first because the next two calls use the view fields it assigns.
        bindViews();
        bindAppInfo();
        bindClickListeners();
    }

    private void bindViews() {
        bottomLayout = findViewById(ResourceHelper.getId(getContext(), "xm_ad_ad_bottom_layout"));
        progressButton = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_btn_ok"));
        // The button starts in the default state on each creation and changes only when a matching
        // task callback arrives.
        progressButton.setState(XmAdTextProgressBar.STATE_DEFAULT);

        downloadInfoLayout = findViewById(ResourceHelper.getId(getContext(), "xm_ad_include_ad_download_info"));
        downloadInfoLayout.setVisibility(View.VISIBLE);

        closeButton = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_close"));
        appIconView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_icon"));
        appTitleView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_title"));
        appDescView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_desc"));
        permissionView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_permission"));
        privacyView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_privacy"));
        versionView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_version"));
        appSizeView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_app_size"));
        developerView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_download_style_4_developer"));

        permissionLayout = findViewById(ResourceHelper.getId(getContext(), "xm_ad_include_ad_permission_list"));
        // Both overlay panels start hidden and are shown by their link views.
        permissionLayout.setVisibility(View.GONE);
        permissionCloseView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_ad_permission_close"));
        permissionListView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_ad_permission_list"));

        privacyLayout = findViewById(ResourceHelper.getId(getContext(), "xm_ad_include_ad_privacy_agreement"));
        privacyLayout.setVisibility(View.GONE);
        privacyWebView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_include_ad_privacy_webview"));
        privacyTitleView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_include_ad_privacy_title"));
        privacyCloseView = findViewById(ResourceHelper.getId(getContext(), "xm_ad_include_ad_privacy_title_close"));
    }

    private void bindAppInfo() {
        // With no model the text views keep their layout defaults and the WebView is left
        // unconfigured.
        if (adModel == null) return;

        if(XmAdSdk.getInstance().getImageSource() != null){
            XmAdSdk.getInstance().getImageSource().displayImage(adModel.getDownloadAppLogo(), appIconView, null, null);
        }
        appTitleView.setText(adModel.getDownloadAppName());

        String desc = adModel.getDownloadAppDesc();
        if(TextUtils.isEmpty(desc)){
            // INVISIBLE rather than GONE keeps the description's space so the layout does not
            // shift.
            appDescView.setVisibility(View.INVISIBLE);
        }
        else{
            // Descriptions longer than 32 characters are cut; a 40-character text becomes its
            // first 32 characters plus "...", 35 in all, while exactly 32 is shown unchanged.
            if(desc.length() > 32){
                desc = desc.substring(0, 32) + "...";
            }
            appDescView.setVisibility(View.VISIBLE);
            appDescView.setText(desc);
        }

        versionView.setText("版本号:" + adModel.getAppVersion());
        appSizeView.setText("应用大小:" + adModel.getAppSize());
        developerView.setText("开发者:" + adModel.getAppDeveloper());

        setupWebView();
    }

    private void setupWebView() {
        if (adModel == null || privacyWebView == null) return;

        privacyWebView.setVerticalScrollBarEnabled(false);
        privacyWebView.setHorizontalScrollBarEnabled(false);
        // No caching, JavaScript on and file access off for the privacy page.
        privacyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        privacyWebView.getSettings().setJavaScriptEnabled(true);
        privacyWebView.getSettings().setAllowFileAccess(false);

        // The custom clients are only installed on API 21 and above; below that the WebView uses
        // default handling, so no title update or scheme redirect happens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            try{
                privacyWebView.setWebViewClient(new PrivacyWebViewClient());
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                privacyWebView.setWebChromeClient(new PrivacyChromeClient());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void bindClickListeners() {
        bottomLayout.setOnClickListener(actionClickListener);
        progressButton.setOnClickListener(actionClickListener);
        closeButton.setOnClickListener(cancelClickListener);
        privacyView.setOnClickListener(privacyClickListener);
        permissionView.setOnClickListener(permissionClickListener);
        permissionCloseView.setOnClickListener(permissionCloseListener);
        privacyCloseView.setOnClickListener(privacyCloseClickListener);

        // The info area becomes a second action target only when the model's click area value is
        // nonzero.
        if(adModel != null && adModel.getDownloadPopUpClickArea() != 0){
            downloadInfoLayout.setOnClickListener(actionClickListener);
        }
    }

    private void setupPermissionList() {
        if (adModel == null) return;
        // The adapter is created once; later openings only notify it, which picks up changes made
        // to the same list object it holds.
        if(null == permissionAdapter){
            permissionAdapter = new PermissionAdapter(getContext(),
                    ResourceHelper.getLayoutId(getContext(), "xm_ad_sdk_permission_item"),
                    adModel.getAppPermissions());
            permissionListView.setAdapter(permissionAdapter);
        }
        else{
            permissionAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onError(XmDownloadInfo info) {
        // Callbacks arrive for every task, so only those whose URL equals the ad's real link touch
        // this dialog; TextUtils.equals also treats two nulls as equal.
        if(TextUtils.equals(info.url, adModel.getRealLink())){
            this.downloadInfo = info;
            // The callback may come off the main thread, so the view change is run through the
            // task manager's UI-thread helper.
            TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                @Override
                public void run() {
                    if(progressButton != null){
                        // 显示重试按钮
                        progressButton.setState(XmAdTextProgressBar.STATE_PAUSED);
                    }
                }
            });
        }
    }

    @Override
    public void onStart(XmDownloadInfo info, boolean b) {
        if(TextUtils.equals(info.url, adModel.getRealLink())){
            // A start only records the latest info; the button changes when progress arrives.
            this.downloadInfo = info;
        }
    }
    @Override
    public void onInstallBegin(XmDownloadInfo info) {
    }
    @Override
    public void onInstallSuccess(XmDownloadInfo info) {
        if(!TextUtils.equals(info.url, adModel.getRealLink())){
            return;
        }
        // The newest info is kept so the open branch of the action click uses it.
        this.downloadInfo = info;
        TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
            @Override
            public void run() {
                if(progressButton != null){
                    progressButton.setState(XmAdTextProgressBar.STATE_OPEN);
                }
            }
        });
    }
    @Override
    public void onOpenApk(XmDownloadInfo info, boolean b) {
    }
    @Override
    public void onPause(XmDownloadInfo info) {
        // A pause changes only the button and keeps the previously stored downloadInfo.
        if(TextUtils.equals(info.url, adModel.getRealLink())){
            TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                @Override
                public void run() {
                    if(progressButton != null){
                        // 显示继续下载
                        progressButton.setState(XmAdTextProgressBar.STATE_PAUSED);
                    }
                }
            });
        }
    }
    @Override
    public void onProgress(XmDownloadInfo info) {
        if(TextUtils.equals(info.url, adModel.getRealLink())){
            this.downloadInfo = info;
            TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                @Override
                public void run() {
                    if(progressButton != null){
                        // 显示下载中
                        progressButton.setProgress(info.progress);
                        progressButton.setState(XmAdTextProgressBar.STATE_DOWNLOADING);
                    }
                }
            });
        }
    }
    @Override
    public void onRemove(XmDownloadInfo info) {
    }
    @Override
    public void onSuccess(XmDownloadInfo info) {
        // Completion switches the button to install and fills the bar to 100.
        if(!TextUtils.equals(info.url, adModel.getRealLink())){
            return;
        }
        this.downloadInfo = info;
        TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
            @Override
            public void run() {
                if(progressButton != null){
                    // 显示安装
                    progressButton.setState(XmAdTextProgressBar.STATE_INSTALL);
                    progressButton.setProgress(100);
                }
            }
        });
    }

    /**
     * Writes the same field as setDownloadActionListener, so whichever is called last wins.
     */
    private void setDownloadActionCallback(final DownloadDoneCallback callback){
        this.downloadActionListener = callback;
    }

    private void setCancelListener(@Nullable DownloadDoneCallback listener){
        this.cancelListener = listener;
    }

    private void setDownloadActionListener(@Nullable DownloadDoneCallback listener){
        this.downloadActionListener = listener;
    }

    private void setStateListener(ExtendedTaskStateCallback listener){
        this.stateListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Dialog.show runs onCreate on the first call, so by the time onShow fires the views are
        // bound and the task listener is registered.
        TaskStateCallback listener = this.stateListener;
        if(null != listener){
            listener.onShow();
        }
    }

}
