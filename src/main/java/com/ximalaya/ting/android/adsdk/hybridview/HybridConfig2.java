/*
 * Process-wide singleton holding the hybrid view's setup: the application context, the JsBridge
 * handler, a HybridConfig and the provider registrar class. init only stores these values. The
 * registrar is created later by reflection through its Application constructor, and
 * providerInitialized records success so this happens once. JsBridge2.execute reads these fields
 * directly and does that instantiation on its first call.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.app.Application;
import android.content.Context;

import com.ximalaya.ting.android.adsdk.hybridview.provider.DefaultProviderRegistrar;

import java.lang.reflect.InvocationTargetException;

/**
 * Global hybrid configuration
 */
public final class HybridConfig2 {

    public Class<? extends DefaultProviderRegistrar> providerClass;

    public Context context;

    public JsBridge handler;

    /**
     * Volatile because JsBridge2 reads and sets it from the thread handling a prompt. It becomes
     * true only after a constructor call returns, so a failed attempt is retried.
     */
    volatile boolean providerInitialized = false;

    private boolean debug = false;

    public HybridConfig hybridConfig = new DefaultHybridConfig();


    private void setDebugEnabled(boolean debug) {
        // One chained assignment, so the instance flag, DebugFlags and HybridLog always end up
        // equal.
        this.debug = DebugFlags.debug = HybridLog.enabled = debug;
    }



    public static final class ConfigHolder {
        private static HybridConfig2 instance = new HybridConfig2();

        private ConfigHolder() {
        }

        public static HybridConfig2 getInstance() {
            return instance;
        }
    }

    private static HybridConfig2 getInstance() {
        return ConfigHolder.getInstance();
    }

    private void initProvider() {
        if (!providerInitialized && providerClass != null) {
            try {
                // The context is passed to a constructor declared with an Application parameter,
                // so at runtime it must be an Application object.
                providerClass.getConstructor(Application.class).newInstance(context);
                providerInitialized = true;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


    private HybridConfig2() {

    }

    private boolean isDebug() {

        return debug;
    }

    /**
     * @param context           通过 getContext().getApplicationContext(); 获取
     * @param registryClass     通过注册默认的AbilityProvider
     * @param handler 页面加载的handler
     */
    public void init(Context context, Class<? extends DefaultProviderRegistrar> registryClass, JsBridge handler) {
        // Only stores the arguments; no registrar is created until the first bridge call.
        this.context = context;
        providerClass = registryClass;
        this.handler = handler;
    }


    private JsBridge getHandler() {
        return handler;
    }

    private Context getContext() {
        return context;
    }

    private HybridConfig getHybridConfig() {
        return hybridConfig;
    }

    private void setHybridConfig(HybridConfig hybridConfig) {
        this.hybridConfig = hybridConfig;
    }
}
