/*
 * Watches package install, removal and replacement broadcasts and forwards newly added package
 * names to a single PackageChangeListener. register lazily builds one receiver and filter,
 * registers them and records the listener. The receiver runs only in the main process and ignores
 * every action except ACTION_PACKAGE_ADDED. A registered flag tracks whether registerReceiver
 * succeeded, so unregister only calls unregisterReceiver after a successful registration.
 */
package com.ximalaya.ting.android.adsdk.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.util.ProcessUtil;
import com.ximalaya.ting.android.adsdk.download.listener.PackageChangeListener;

public final class XmInstallApkManager {

    /**
     * Created once and reused, so a later unregister removes the same instance that was
     * registered.
     */
    private XmInstallReceiver receiver;
    private IntentFilter filter;
    PackageChangeListener listener;

    private boolean registered = false;

    public static final class InstanceHolder {
        private static XmInstallApkManager instance = new XmInstallApkManager();

        private InstanceHolder() {
        }

        public static XmInstallApkManager getInstance() {
            return instance;
        }
    }

    private static XmInstallApkManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private static PackageChangeListener getListener(XmInstallApkManager manager) {
        return manager.listener;
    }

    /**
     * Calling this again re-adds the same actions to the existing filter and registers the
     * receiver again. The listener is replaced even if registration threw.
     */
    public final void register(Context context,PackageChangeListener listener) {
        if (context == null) {
            return;
        }

        if (receiver == null) {
            receiver = new XmInstallReceiver();
        }

        if (filter == null) {
            filter = new IntentFilter();
        }

        // Package broadcasts carry a package: URI, so the filter needs this scheme or it matches
        // none of them.
        filter.addDataScheme("package");


        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);

        try {
            context.registerReceiver(receiver, filter);
            // Set only when registerReceiver returned without throwing.
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.listener = listener;
    }

    private void unregister(Context context) {
        if (context == null) {
            return;
        }
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }


    public class XmInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name comes from the data URI, so a broadcast without one is dropped.
            if (intent == null || intent.getData() == null) {
                return;
            }
            // Non-main processes return early, so the listener is notified only once across
            // processes.
            if (!ProcessUtil.isMainProcess(context)) {
                Logger2.error("-------msg", " 不是 main process，  return 安装广播, 拦截后续处理");
                return;
            }

            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                PackageChangeListener listener = getListener(XmInstallApkManager.this);
                if (listener != null) {
                    // The scheme-specific part is the bare package name, e.g.
                    // package:com.example.app yields com.example.app.
                    listener.onPackageChanged(intent.getData()
                            .getSchemeSpecificPart());
                }
            }
        }
    }


}
