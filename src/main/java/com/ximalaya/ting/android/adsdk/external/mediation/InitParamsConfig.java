/*
 * Process-wide IInitConfig that forwards requests for CSJ, GDT and JAD initialization parameters
 * to a delegate set through setIInitConfig, returning null for each while no delegate is set. The
 * single instance is created when InstanceHolder is first loaded by getInstance.
 */
package com.ximalaya.ting.android.adsdk.external.mediation;

public class InitParamsConfig implements IInitConfig {

    /**
     * Replaced on each setIInitConfig call; setting null makes all three getters return null
     * again.
     */
    private IInitConfig initConfig;

    public void setIInitConfig(IInitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public static InitParamsConfig getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public IInitParams getCSJInitParams() {
        IInitParams initParams = null;
        if (initConfig != null) {
            initParams = initConfig.getCSJInitParams();
        }
        return initParams;
    }

    @Override
    public IInitParams getGDTInitParams() {
        IInitParams initParams = null;
        if (initConfig != null) {
            initParams = initConfig.getGDTInitParams();
        }
        return initParams;
    }

    @Override
    public IInitParams getJADInitParams() {
        IInitParams initParams = null;
        if (initConfig != null) {
            initParams = initConfig.getJADInitParams();
        }
        return initParams;
    }

    /**
     * InitParamsConfig的静态内部类持有者
     *
     * 通过类加载的机制来保证只初始化一次
     */
    static final class InstanceHolder {
        private final static InitParamsConfig instance = new InitParamsConfig();

        private InstanceHolder() {

        }
    }

    private InitParamsConfig() {
    }
}
