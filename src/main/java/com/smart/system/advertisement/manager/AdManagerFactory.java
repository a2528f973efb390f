/*
 * Maps the partner name of a config entry to the singleton manager of that vendor SDK. The
 * context-taking lookup also fills in the app name on first use. release() destroys the ads of
 * every configured position. It does this only on managers that have already been created, so
 * shutdown does not create managers that were never used.
 */
package com.smart.system.advertisement.manager;

import android.content.Context;

import com.smart.system.advertisement.baidu.BaiduAdManager;
import com.smart.system.advertisement.bmob.BmobAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.express.ExpressAdManager;
import com.smart.system.advertisement.express2.TTAdManagerAdapter;
import com.smart.system.advertisement.express3.TtMoreAdManager;
import com.smart.system.advertisement.feed2.UmengAdManager;
import com.smart.system.advertisement.gdt.GdtAdManager;
import com.smart.system.advertisement.jd.JdAdProvider;
import com.smart.system.advertisement.oppo.OppoAdManager;
import com.smart.system.advertisement.sigmob.SigmobAdManager;
import com.smart.system.advertisement.vivo.VivoAdManager;

/**
 * Picks the manager of an ad source by its partner name.
 */
public final class AdManagerFactory {
    /** The partner name of Sigmob sources; AdConfigData names the others. */
    public static final String SIGMOB = "SIGMOB";
    private static final AdManagerFactory INSTANCE = new AdManagerFactory();

    public static AdManagerFactory getInstance() {
        return INSTANCE;
    }

    /** The manager for the source, or null for a partner this library has no manager for. */
    public AdManagerBase getManager(AdConfigData config) {
        // Checked first because a switch on a null String throws a NullPointerException.
        if (config == null || config.partnerName == null) {
            return null;
        }
        // Matching is exact and case-sensitive. SIGMOB is declared here, while every other partner
        // name is a constant of AdConfigData.
        switch (config.partnerName) {
            case AdConfigData.TENCENT:
                return GdtAdManager.getInstance();
            case AdConfigData.BDMOB:
                return BmobAdManager.getInstance();
            case AdConfigData.TOUTIAO:
                return TTAdManagerAdapter.getInstance();
            case AdConfigData.TTGM:
                return TtMoreAdManager.getInstance();
            case AdConfigData.OPPO:
                return OppoAdManager.getInstance();
            case SIGMOB:
                return SigmobAdManager.getInstance();
            case AdConfigData.UM:
                return UmengAdManager.getInstance();
            case AdConfigData.JJ:
                return ExpressAdManager.getInstance();
            case AdConfigData.JD:
                return JdAdProvider.getInstance();
            case AdConfigData.BD:
                return BaiduAdManager.getInstance();
            case AdConfigData.VIVO:
                return VivoAdManager.getInstance();
            default:
                // An unknown partner name gives null, so callers must check before loading.
                return null;
        }
    }

    public AdManagerBase getManager(Context context, AdConfigData config) {
        AdManagerBase manager = getManager(config);
        // The app name is filled in only while it is empty. Managers are singletons, so the first
        // lookup with a context sets it for every later caller.
        if (manager != null && context != null && manager.appName.isEmpty()) {
            // Uses the launcher label from the application info, turned into a String, since
            // loadLabel returns a CharSequence.
            manager.appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        return manager;
    }

    private static AdManagerBase[] madeManagers() {
        // peekInstance is used instead of getInstance, so the array can hold nulls for managers
        // that were never created.
        return new AdManagerBase[]{GdtAdManager.peekInstance(), BmobAdManager.peekInstance(), TTAdManagerAdapter.peekInstance(), TtMoreAdManager.peekInstance(),
                OppoAdManager.peekInstance(), SigmobAdManager.peekInstance(), UmengAdManager.peekInstance(), ExpressAdManager.peekInstance(), JdAdProvider.peekInstance(), BaiduAdManager.peekInstance(), VivoAdManager.peekInstance()};
    }

    /** Lets every manager that has been made destroy the ads it holds. */
    public void release() {
        // Every configured position is offered to every manager that exists. With 3 positions and
        // 11 managers that is up to 33 destroy calls, and managers ignore positions they do not
        // hold.
        for (String posId : AdConfigParser.getConfigMap().keySet()) {
            for (AdManagerBase manager : madeManagers()) {
                // Skips the null entries left by managers that were never created.
                if (manager != null) {
                    manager.destroy(posId);
                }
            }
        }
    }
}
