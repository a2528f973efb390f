/*
 * Handles clicks on the download notification. It reads an action code and an only-key from the
 * intent and looks the download up through XmDownloadTaskManager. It then pauses, resumes or
 * installs the download, opens the app, or opens the download center. The install, open-app and
 * download-center paths also collapse the notification shade through StatusBarManager via
 * reflection. Every exception is printed and swallowed, so a failed lookup or reflective call
 * never reaches the caller.
 */
package com.ximalaya.ting.android.adsdk.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IMainAppSelfConfig;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IXmSelfConfig;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.IBroadCast;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.helper.AdActivityLauncher;

import java.lang.reflect.Method;

public class XmDownloadNotificationBroadcast implements IBroadCast {
	/**
	 * Set by the constructor; onReceive does not read it.
	 */
	private BroadcastReceiver receiver;

	public XmDownloadNotificationBroadcast(BroadcastReceiver receiver) {
		this.receiver = receiver;
	}
	/**
	 * Collapses the notification shade so that whatever the action opens is not hidden behind it;
	 * if the service or method is missing, the exception is printed and nothing else happens.
	 */
	private static void collapseStatusBar(Context context) {
		try {
			int currentapiVersion = Build.VERSION.SDK_INT;
			Object statusBarService = context.getSystemService("statusbar");
			Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
			if (statusBarService != null) {
				Method method;
				// The hidden method is named collapse up to API 16 and collapsePanels after it, so
				// the name is chosen by SDK level.
				if (currentapiVersion <= 16) {
					method = statusBarManager.getMethod("collapse");
				} else {
					method = statusBarManager.getMethod("collapsePanels");
				}
				// The method is hidden from the public SDK, so it is made accessible before it is
				// invoked reflectively.
				method.setAccessible(true);
				method.invoke(statusBarService);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent carries no action, so it returns before any logging or lookup.
		if (intent == null) {
			return;
		}
		try {
		String clickOnlyKey = intent.getStringExtra(ReceiverConstants.KEY_ONLY_KEY);
		// A missing action extra defaults to -1, which matches no case and falls to default, so
		// nothing happens.
		int actionType = intent.getIntExtra(ReceiverConstants.KEY_ACTION_TYPE, -1);
		Logger2.writeToFile("XmDownloadNotificationBroadcast -- actionType = " + actionType);
		switch (actionType) {
			// Collapses the shade before starting the install, whereas open-app collapses it after
			// launching.
			case ReceiverConstants.ActionType.ACTION_INSTALL:
				collapseStatusBar(context);
				Logger2.writeToFile("XmDownloadNotificationBroadcast -- action -- 开始安装  ");
				XmDownloadTaskManager.getInstance().install(context, XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(clickOnlyKey), true);
				break;
			case ReceiverConstants.ActionType.ACTION_OPEN_APP:
				Logger2.writeToFile("XmDownloadNotificationBroadcast -- action -- 打开app  ");
				XmDownloadTaskManager.getInstance().openApp(context, XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(clickOnlyKey));
				collapseStatusBar(context);
				break;
			// Pause and resume only act on the task and leave the shade open.
			case ReceiverConstants.ActionType.ACTION_PAUSE:
				Logger2.writeToFile("XmDownloadNotificationBroadcast -- action -- 点击取消  ");
				XmDownloadTaskManager.getInstance().pause(context, XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(clickOnlyKey));
				break;
			case ReceiverConstants.ActionType.ACTION_RESUME:
				Logger2.writeToFile("XmDownloadNotificationBroadcast -- action -- 继续下载  ");
				XmDownloadTaskManager.getInstance().reStart(context, XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(clickOnlyKey));
				break;
			case ReceiverConstants.ActionType.ACTION_OPEN_DOWNLOAD_CENTER: {
				Logger2.writeToFile("XmDownloadNotificationBroadcast -- action -- 跳下载中心  ");
				XmDownloadTaskManager taskManager = XmDownloadTaskManager.getInstance();
				XmDownloadInfo downloadInfo = XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(clickOnlyKey);
				// The task manager's listener is told first; the SDK's own list page may still
				// open afterwards.
				if (taskManager.downloadListener != null) {
					taskManager.downloadListener.onOpenDownloadCenter(downloadInfo);
				}
				// open the SDK's own download list unless the host handles the jump
				IXmSelfConfig selfConfig = XmAdSdk.getInstance().config != null ? XmAdSdk.getInstance().config.getXmSelfConfig() : null;
				// Example: with no config, selfConfig is null, fails the instanceof check and the
				// SDK list opens; with an IMainAppSelfConfig whose jump strategy returns true, the
				// SDK page is skipped.
				if (!(selfConfig instanceof IMainAppSelfConfig) || !((IMainAppSelfConfig) selfConfig).getJumpStrategy().jumpToDownloadListPage()) {
					// Uses the SDK's stored context rather than the broadcast context; a null
					// intent from the launcher simply skips the start.
					Intent listIntent = AdActivityLauncher.createIntent(XmAdSdk.InstanceHolder.getInstance().context, "XmAdDownloadListActivity");
					if (listIntent != null) {
						AdCommonUtils.startActivitySafely(XmAdSdk.InstanceHolder.getInstance().context, listIntent);
					}
				}
				// downloadCenterCallback fires even when the host, not the SDK, handled the jump.
				if (taskManager.downloadCenterCallback != null) {
					taskManager.downloadCenterCallback.onOpened();
				}
				collapseStatusBar(context);
				break;
			}
			default:
				break;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
