/*
 * Holds the process-wide configuration of the offline resource code: the application, storage,
 * network adapter, signer, intercept rule and callbacks, all set through init and read through
 * static getters. The single instance is created lazily under double-checked locking. init wraps
 * the callback, network adapter and intercept rule in delegating wrappers, so those getters return
 * non-null objects even when the config omits them, while the other fields are stored as given.
 * Getters that dereference storage, application or the adapter need init to have run first.
 */
package resource.env;

import android.app.Application;
import android.text.TextUtils;

import com.ximalaya.h5cache.util.DebugFlags;
import com.ximalaya.sdk.offline.base.env.Storage;
import offline.resource.DeviceIdProvider;
import offline.resource.NetworkAdapter;
import offline.resource.OfflineConfig;
import offline.resource.RequestSigner;
import offline.resource.ResultCallback;
import offline.resource.UrlInterceptor;
import apm.resource.ApmConfigProvider;

import java.io.File;
import java.util.Locale;

public class ResourceEnv {
    // whether to show debug images in place of intercepted image files
    private boolean debugImageEnabled = false;
    private volatile static ResourceEnv instance;
    private UrlInterceptor interceptRule;
    private NetworkAdapter connectionFactory;
    private RequestSigner signer;
    private ResultCallback resultCallback;
    private Storage storage;
    private Application application;
    private boolean debug;
    private DeviceIdProvider deviceIdProvider;
    private String deviceId;
    private ApmConfigProvider monitor;

    private ResourceEnv() {

    }

    /**
     * The paths have no leading slash, so the base URL must end with a separator.
     */
    public static String buildCheckByIdUrl(long id) {
        // The id is formatted in Locale.US so its digits stay ASCII; for id 42 the result is the
        // base URL followed by dog-portal/checkById/42.
        return String.format(Locale.US, "%s%s%d", getServerBaseUrl(), "dog-portal/checkById/", id);
    }

    public static String buildCheckStatusUrl() {
        return String.format("%s%s", getServerBaseUrl(), "dog-portal/checkStatusByIds");
    }

    /**
     * A second call overwrites the configured fields but keeps the cached device id.
     */
    public static void init(OfflineConfig config) {
        if (config == null) {
            throw new NullPointerException("ResourceEnv:init: config cannot be null");
        }

        getInstance().application = config.application;
        getInstance().resultCallback = new DelegatingMessageLogger(config.callback);
        getInstance().connectionFactory = new DelegatingConnectionFactory(config.connectionFactory);
        getInstance().signer = config.signer;
        getInstance().storage = config.environment;
        getInstance().debug = config.debug;
        getInstance().interceptRule = new DelegatingInterceptRule(config.interceptor);
        getInstance().debugImageEnabled = DebugFlags.isEnabled("show_debug_image");
        getInstance().deviceIdProvider = config.deviceIdProvider;
        getInstance().monitor = config.monitor;
    }


    public static NetworkAdapter getConnectionFactory() {
        return getInstance().connectionFactory;
    }

    /**
     * The first non-empty value from the provider is cached. Until then each call asks the
     * provider again and returns null if it has nothing.
     */
    public static String getDeviceId() {
        String deviceId = null;
        if (TextUtils.isEmpty(getInstance().deviceId)) {
            DeviceIdProvider deviceIdProvider = getInstance().deviceIdProvider;
            if (deviceIdProvider != null && !TextUtils.isEmpty(deviceIdProvider.deviceId())) {
                getInstance().deviceId = deviceIdProvider.deviceId();
                deviceId = getInstance().deviceId;
            }
        } else {
            deviceId = getInstance().deviceId;
        }

        return deviceId;
    }

    public static Storage getStorage() {
        return getInstance().storage;
    }

    public static ApmConfigProvider getMonitor() {
        return getInstance().monitor;
    }

    public static ResultCallback getResultCallback() {
        return getInstance().resultCallback;
    }

    public static RequestSigner getSigner() {
        return getInstance().signer;
    }

    public static UrlInterceptor getInterceptRule() {
        return getInstance().interceptRule;
    }

    public static Application getApplication() {
        return getInstance().application;
    }

    public static File getFilesDir() {
        return getInstance().application.getFilesDir();
    }

    public static String getDatabasePath() {
        // The storage prefix is joined to the file name with no separator, so the prefix must
        // supply one where needed.
        return String.format("%s%s", getInstance().storage.getPathPrefix(), "web_resource_new.db");
    }

    public static String getOfflineResourceDir() {
        return String.format("%s%s", getInstance().storage.getPathPrefix(), "off_res");
    }

    public static String getOfflineCompDir() {
        return String.format("%s%s", getInstance().storage.getPathPrefix(), "off_comp");
    }

    public static boolean isDebug() {
        return getInstance().debug;
    }

    /**
     * Debug images need both the debug config flag and the runtime show_debug_image flag read at
     * init.
     */
    public static boolean isDebugImageEnabled() {
        return getInstance().debug && getInstance().debugImageEnabled;
    }

    /**
     * The volatile field lets the unsynchronized first check see a fully built instance, and only
     * the first callers race into the lock.
     */
    private static ResourceEnv getInstance() {
        if (instance == null) {
            synchronized (ResourceEnv.class) {
                if (instance == null) {
                    instance = new ResourceEnv();
                }
            }
        }
        return instance;
    }

    private static String getServerBaseUrl() {
        // The adapter's answer picks between the storage's new and old server URL. Without a
        // delegate the adapter answers false, which selects the old one.
        if (getInstance().connectionFactory.useNewServer()) {
            return getInstance().storage.getNewServerUrl();
        } else {
            return getInstance().storage.getServerUrl();
        }
    }
}
