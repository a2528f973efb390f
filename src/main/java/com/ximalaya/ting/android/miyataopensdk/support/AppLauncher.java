/*
 * Opens outside destinations from the SDK UI: the main app, an app-store page or a URL. It can
 * also rewind the SDK's own MainActivity to its home page. Each external launch adds
 * FLAG_ACTIVITY_NEW_TASK to its Intent. openMainApp falls back to an in-app hybrid download page
 * when isMainAppInstalled reports the package absent. openUrl falls back to openMarket for that
 * same package when its intent fails.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.fragment.NativeHybridFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.helper.ActivityHolder;
import com.ximalaya.ting.android.opensdk.auth.utils.DeviceUtil;

public class AppLauncher {

    public static boolean isMainAppInstalled() {
        return DeviceUtil.isAppInstalled(XmUISdk.getInstance().getAppContext(), "com.ximalaya.ting.android");
    }

    // 返回首页
    public static void backToHome() {
        // Acts only when the current activity is the SDK's MainActivity; from any other activity
        // the call does nothing.
        if (ActivityHolder.getCurrentActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) ActivityHolder.getCurrentActivity();
            // The steps run in a fixed order: both tagged fragments are cleared from the top of
            // the stack, then one back press, then the switch to the home page.
            mainActivity.getManageFragment().removeTagTop(
                    "CategoryOrColumnListFragment");
            mainActivity.getManageFragment().removeTagTop(
                    "AlbumAfterSaleFragment");
            mainActivity.getManageFragment().onBackPressed();
            mainActivity.showHomePage();
        }
    }

    // 打开官方APP，未安装时打开下载页
    public static void openMainApp(BaseFragment2 fragment) {
        if (AppLauncher.isMainAppInstalled()) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(
                    new ComponentName("com.ximalaya.ting.android",
                            "com.ximalaya.ting.android.host.activity.MainActivity"));
            // Needs the fragment to be attached, because the intent is started through its
            // activity; the explicit component names an activity class inside the checked package.
            fragment.getActivity().startActivity(intent);
        } else {
            fragment.startFragment(
                    NativeHybridFragment.newInstance("https://www.audio-platform.example/middle-down/?open_xm=iting%3A%2F%2Fopen&android_schema=iting%3A%2F%2Fopen"));
        }
    }

    public static void openMarket(Context context, String packageName) {
        try {
            // A null or empty package name returns before any intent is built. Any failure to
            // start the store, such as no app handling market URIs, is printed and swallowed.
            if (TextUtils.isEmpty(packageName))
                return ;
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }catch(Exception exception){
            // Any failure here, including no handler for the URI, redirects to the store page for
            // the package isMainAppInstalled checks.
            openMarket(context, "com.ximalaya.ting.android");
        }
    }

}
