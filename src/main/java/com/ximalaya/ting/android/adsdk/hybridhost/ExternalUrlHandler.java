/*
 * Decides which URLs a hybrid page may not load itself and sends them to other apps through an
 * ACTION_VIEW intent. shouldOverrideUrl leaves http, https and (from Android 7) file URLs to the
 * view and passes the rest to openExternalUrl. openExternalUrl pins market links to a known store,
 * resolves a target and, the first time an app label is seen, asks the user through a CommonDialog
 * before launching. A confirmed launch stores a timestamp in shared preferences under the label,
 * so later links to that app open without asking. When no top activity is known,
 * OpenDialogCallback carries the dialog until TranslucentActivityManager provides an activity.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;
import com.ximalaya.ting.android.adsdk.click.TranslucentActivityManager;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.hybridview.callback.UrlInterceptor;
import com.ximalaya.ting.android.adsdk.hybridview.view.HybridView;
import com.ximalaya.ting.android.adsdk.view.CommonDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class ExternalUrlHandler implements UrlInterceptor {

    /**
     * Appended to the target app's label to form the preference key, e.g. label "Foo" gives
     * "Foo_last_open_time"; the key is per label, not per package.
     */
    public static final String LAST_OPEN_TIME_SUFFIX = "_last_open_time";

    @Override
    public boolean shouldOverrideUrl(HybridView hybridView, String url) {
        Uri uri = Uri.parse(url);

        // 不是当前页，不处理
        if (!hybridView.isActive()) {
            return false;
        }
        // Opaque URIs such as "mailto:x" have no hierarchical part and always go to the external
        // path; only hierarchical http/https stay in the view, and file too from Android 7 on,
        // where a file URI cannot be handed to another app.
        if (!uri.isOpaque()) {
            String scheme = uri.getScheme();

            if ((TextUtils.equals("file", scheme) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    || TextUtils.equals("http", scheme)
                    || TextUtils.equals("https", scheme)) {
                return false;
            }
        }

        // Returning true here means the view must not load the URL; the content view is used only
        // as a source of a Context.
        View contentView = hybridView.getContentView();

        return openExternalUrl(contentView.getContext(), url);
    }

    /**
     * The preferred set comes from the "packageNames" array of the "defaultMarketPackageName"
     * config; a missing config, a missing array or an empty array all fall back to
     * DefaultMarketPackages. The first activity in query order whose package is in the set wins,
     * so with several matching stores installed the order PackageManager returns decides; null
     * means none matched.
     */
    @Nullable
    private static String getDefaultMarketPackage(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activityInfos = packageManager.queryIntentActivities(intent, 0);
        Set<String> defaultMarketPackages;
        JSONObject jsonObject = JsonConfigStore.ConfigInstanceHolder.getInstance().getJsonObject("defaultMarketPackageName");
        if (jsonObject == null) {
            defaultMarketPackages = getDefaultMarketPackages();
        } else {
            JSONArray names = jsonObject.optJSONArray("packageNames");
            if (names != null) {
                defaultMarketPackages = new HashSet<>();
                for (int i = 0; i < names.length(); i++) {
                    defaultMarketPackages.add(names.optString(i));
                }
            } else {
                defaultMarketPackages = null;
            }
            if (AdCommonUtils.isCollectionEmpty(defaultMarketPackages)) {
                defaultMarketPackages = getDefaultMarketPackages();
            }
        }
        if (activityInfos != null) {
            for (ResolveInfo activityInfo : activityInfos) {
                ActivityInfo info = activityInfo.activityInfo;
                String packageName = info.packageName;
                if (packageName != null) {
                    if (defaultMarketPackages.contains(packageName)) {
                        return info.packageName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Launches only when at least one activity resolves, so an unhandled intent yields false
     * instead of an ActivityNotFoundException. A non-Activity context has no task to start into,
     * hence NEW_TASK.
     */
    static boolean startIfResolvable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activityInfos = packageManager.queryIntentActivities(intent, 0);
        boolean isIntentSafe = activityInfos.size() > 0;

        if (isIntentSafe) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return isIntentSafe;
    }

    /**
     * Returns false when nothing resolves the intent. A dialog is needed only when a label was
     * found and no open time is stored for it. With a top activity the dialog is shown at once and
     * the URL counts as handled. Otherwise the dialog is deferred to a translucent activity
     * through OpenDialogCallback and false is returned. Without a dialog, for a known app or an
     * unlabelled target, the intent starts directly.
     */
    private boolean openExternalUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Setting the package limits resolution to that store; if no listed store is installed the
        // intent stays open to any handler.
        if (url.startsWith("market://details")) {
            final String packageName = getDefaultMarketPackage(context, intent);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
        }
        ComponentName name = intent.resolveActivity(context.getPackageManager());
        if (name == null) {
            return false;
        }

        String appLabel = getAppLabel(context, name.getPackageName());
        boolean isNeedDialog = hasNeverOpened(context, appLabel);

        if (isNeedDialog) {
            String hostAppLabel = getAppLabel(context, context.getPackageName());
            String msg = "是否跳出" + hostAppLabel + "?";
            if (!TextUtils.isEmpty(appLabel)) {
                msg = "\"" + hostAppLabel + "\"将要打开\"" + appLabel + "\"";
            }
            SDKConfig sdkConfig = XmAdSdk.InstanceHolder.getInstance().config;
            if (sdkConfig != null
                    && sdkConfig.getXmSelfConfig() != null
                    && sdkConfig.getXmSelfConfig().getTopActivity() != null) {
                showOpenDialog(sdkConfig.getXmSelfConfig().getTopActivity(), msg, intent, appLabel);
                return true;
            } else {
                Context applicationContext = XmAdSdk.InstanceHolder.getInstance().context;
                TranslucentActivityManager.getInstance().init(applicationContext,
                        new OpenDialogCallback(this, msg, intent, appLabel));
            }
            return false;
        }

        return startIfResolvable(context, intent);
    }

    private static Set<String> getDefaultMarketPackages() {
        return new DefaultMarketPackages();
    }


    /**
     * Dismissing by any means closes the translucent activity on the UI thread, so the deferred
     * path leaves no blank activity behind. Only the OK action stores the open time; after a
     * cancel the dialog appears again on the next link to the same app.
     */
    void showOpenDialog(final Activity activity, String msg, final Intent intent, final String appLabel) {
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                    @Override
                    public void run() {
                        TranslucentActivityManager.getInstance().closeTranslucentActivity();
                    }
                });
            }
        });
        commonDialog.messageText = msg;
        commonDialog.setOkAction("打开", new CommonDialog.ButtonCallback() {
            @Override
            public void onAction() {
                startIfResolvable(activity, intent);

                AdSharedPreferencesUtil.getInstance(activity).saveLong(appLabel + LAST_OPEN_TIME_SUFFIX, System.currentTimeMillis());
            }
        }).setupOkAndCancel();
    }

    /**
     * Returns null when the package is not installed or any lookup fails, since the exception is
     * caught and only printed.
     */
    private static String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String result = null;
        try {
            result = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return result;
    }

    /**
     * A stored time of 0 or less, or no stored value (default 0), means the app was never opened
     * through the dialog. A null context or an empty label returns false, which skips the dialog.
     */
    private static boolean hasNeverOpened(Context context, String appLabel) {
        if (context != null && !TextUtils.isEmpty(appLabel)) {
            return AdSharedPreferencesUtil.getInstance(context).getLong(appLabel + LAST_OPEN_TIME_SUFFIX, 0L) <= 0;
        }
        return false;
    }
}
