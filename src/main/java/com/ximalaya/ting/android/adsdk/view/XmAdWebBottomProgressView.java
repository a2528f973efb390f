/*
 * A bottom bar for an ad landing page that shows an app download's progress and turns taps into
 * download actions. setDownloadAdvertis builds the download info from an ad model, and taps do
 * nothing until some info exists. The view registers as a download task listener when built and
 * again on attach, and unregisters on detach. Most callbacks store the newest info and post a
 * state change of the progress bar to the UI thread; that state then decides what the next tap
 * does.
 */
package com.ximalaya.ting.android.adsdk.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadTaskListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

/**
 * 落地页的  progress
 */
public class XmAdWebBottomProgressView extends FrameLayout implements View.OnClickListener, IDownloadTaskListener {

    /**
     * Its state is the only input onClick uses to choose an action; callbacks change it only
     * inside posted runnables.
     */
    private XmAdTextProgressBar progressBar;
    /**
     * Null until setDownloadAdvertis gets a non-null model or a callback delivers non-null info;
     * each such callback replaces it, so taps act on the latest reported info.
     */
    private XmDownloadInfo downloadInfo;
    private AdSDKAdapterModel adModel;

    public XmAdWebBottomProgressView(@NonNull Context context) {
        super(context);
        initView();
    }

    public XmAdWebBottomProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public XmAdWebBottomProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private XmAdWebBottomProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Maps the bar's state to one manager call: OPEN launches the installed app or else starts a
     * new download, DOWNLOADING pauses, PAUSED restarts, INSTALL installs; any other state is only
     * logged.
     */
    @Override
    public void onClick(View v) {
        // Taps before any download info exists are ignored.
        if (downloadInfo == null) {
            return;
        }

        int state = progressBar.getState();
        Logger2.info("--------msg", " ------ 点击了下载按钮 ------- " + state);
        Logger2.info("--------msg", " ------ 是否安装了 ------- " + PackageHelper.isAppInstalled(getContext(), downloadInfo.packageName));

        if (state == XmAdTextProgressBar.STATE_OPEN) {
            // 已安装则直接打开应用
            if (PackageHelper.isAppInstalled(getContext(), downloadInfo.packageName)) {
                PackageHelper.launchApp(getContext(), downloadInfo.packageName);
                return;

            }
            // Reached when the bar says OPEN but the package is not installed, for example after
            // the app was removed, so the download starts again.
            XmDownloadTaskManager.getInstance().start(getContext(), downloadInfo);
        } else if (state == XmAdTextProgressBar.STATE_DOWNLOADING) {
            XmDownloadTaskManager.getInstance().pause(getContext(), downloadInfo);
        } else if (state == XmAdTextProgressBar.STATE_PAUSED) {
            XmDownloadTaskManager.getInstance().reStart(getContext(), downloadInfo);
        } else if (state == XmAdTextProgressBar.STATE_INSTALL) {
            XmDownloadTaskManager.getInstance().install(getContext(), downloadInfo, true);
        } else {
            Logger2.error(" -------msg", " ------- 此状态不处理：  state = " + state);
        }
    }

    private void initView() {
        LayoutInflater from = LayoutInflater.from(getContext());
        from = FactoryInstaller.wrapInflater(from);
        // During construction the view has no parent, so getRootView() returns this view and the
        // inflated layout is added as its child; findViewById on the result therefore searches
        // this view.
        View layout = from.inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_sdk_view_bottom_progress"), (ViewGroup) getRootView());
        progressBar = layout.findViewById(ResourceHelper.getId(getContext(), "xm_ad_sdk_host_web_botton_pro"));
        progressBar.setState(XmAdTextProgressBar.STATE_DEFAULT);
        setOnClickListener(this);
        // Registering here means events are received even before the view is attached.
        XmDownloadTaskManager.getInstance().addTaskListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Taken again after a detach; the manager ignores the duplicate of initView()'s.
        XmDownloadTaskManager.getInstance().addTaskListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops callbacks while the view is off screen; onAttachedToWindow registers again if it
        // returns.
        XmDownloadTaskManager.getInstance().removeTaskListener(this);
    }

    /**
     * A null model clears adModel but leaves any earlier downloadInfo in place.
     */
    public void setDownloadAdvertis(AdSDKAdapterModel model) {
        this.adModel = model;
        if (adModel != null) {
            downloadInfo = XmDownloadTaskManager.getInstance().createDownloadInfoByAdModel(adModel);
        }
    }

    @Override
    public void onError(XmDownloadInfo downloadInfo) {

    }

    @Override
    public void onInstallBegin(XmDownloadInfo downloadInfo) {

    }

    @Override
    public void onInstallSuccess(XmDownloadInfo info) {
        // A finished install sets OPEN, so the next tap launches the app.
        if (info != null) {
            downloadInfo = info;
            // The bar is touched only inside runnables posted through TaskManager to the UI
            // thread.
            TaskManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setState(XmAdTextProgressBar.STATE_OPEN);
                    }
                }
            });
        }
    }

    @Override
    public void onOpenApk(XmDownloadInfo downloadInfo, boolean isOpenFailed) {

    }

    @Override
    public void onPause(XmDownloadInfo info) {
        // Setting PAUSED makes the next tap call reStart.
        if (info != null) {
            downloadInfo = info;
            TaskManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setState(XmAdTextProgressBar.STATE_PAUSED);
                    }
                }
            });
        }
    }

    @Override
    public void onProgress(XmDownloadInfo downloadInfo) {
        // The runnable reads the captured parameter, which shadows the field, so a later callback
        // replacing the field does not change the progress posted here.
        if (downloadInfo != null) {
            this.downloadInfo = downloadInfo;
            TaskManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setProgress(downloadInfo.progress);
                        progressBar.setState(XmAdTextProgressBar.STATE_DOWNLOADING);
                    }
                }
            });
        }
    }

    @Override
    public void onRemove(XmDownloadInfo downloadInfo) {
        // The view is detached and its state is reset to 101 on the UI thread.
        TaskManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing the view from its parent also detaches it, which unregisters this
                // listener through onDetachedFromWindow.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(XmAdWebBottomProgressView.this);
                }
                if (progressBar != null) {
                    progressBar.setState(XmAdTextProgressBar.STATE_DEFAULT);
                }
            }
        });
    }

    @Override
    public void onStart(final XmDownloadInfo downloadInfo, boolean isRestart) {
        // A restart keeps the bar's current progress instead of resetting it; only a fresh start
        // shows DOWNLOADING at 0.
        if (isRestart || downloadInfo == null) {
            return;
        }
        this.downloadInfo = downloadInfo;
        TaskManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setState(XmAdTextProgressBar.STATE_DOWNLOADING);
                    progressBar.setProgress(0);
                }
            }
        });
    }

    @Override
    public void onSuccess(XmDownloadInfo info) {
        // A finished download sets INSTALL, so the next tap calls install.
        if (info != null) {
            downloadInfo = info;
            TaskManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setState(XmAdTextProgressBar.STATE_INSTALL);
                    }
                }
            });
        }
    }
}
