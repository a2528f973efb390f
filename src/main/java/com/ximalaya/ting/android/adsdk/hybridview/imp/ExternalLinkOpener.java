/*
 * Intercepts hybrid-page URLs whose scheme is not http or https and hands them to another app
 * through an ACTION_VIEW intent. The URL is classed as external when it is opaque, has a file
 * scheme or has no web scheme. An intent is started only when some activity resolves it. The
 * method returns true only after an activity was started, so web links and unresolvable links are
 * left to the hybrid view.
 */
package com.ximalaya.ting.android.adsdk.hybridview.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.hybridview.callback.UrlInterceptor;
import com.ximalaya.ting.android.adsdk.hybridview.view.HybridView;

public final class ExternalLinkOpener implements UrlInterceptor {

    @Override
    public final boolean shouldOverrideUrl(HybridView view, String url) {
        Uri uri = Uri.parse(url);
        boolean opaque;
        // Opaque URIs such as "tel:123" have no path part and always count as external.
        if (uri.isOpaque()) {
            opaque = true;
        } else {
            String scheme = uri.getScheme();
            // A missing scheme fails both web checks, so a relative URL like "page.html" is also
            // handed to the intent.
            opaque = TextUtils.equals("file", scheme) ||
                    (!TextUtils.equals("http", scheme) && !TextUtils.equals("https", scheme));
        }

        boolean flag = false;
        if (opaque) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Context context = view.getContentView().getContext();
            PackageManager pm = context.getPackageManager();
            // Starting only when at least one activity resolves the intent avoids
            // ActivityNotFoundException for schemes that no installed app handles.
            if (pm.queryIntentActivities(intent, 0).size() > 0) {
                if (!(context instanceof Activity)) {
                    // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                    flag = true;
                } catch (RuntimeException e) {
                    // A file URI cannot be passed to another app on Android 7 and later.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                            || !(e instanceof FileUriExposedException)) {
                        // Only FileUriExposedException on Android 7 or later is absorbed, and the
                        // URL is then reported as not handled; any other failure propagates.
                        throw e;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Runs the same resolve-and-start steps as shouldOverrideUrl but lets any exception from
     * startActivity propagate.
     */
    private static boolean startIfResolvable(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        boolean flag = false;
        if (pm.queryIntentActivities(intent, 0).size() > 0) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            flag = true;
        }
        return flag;
    }
}
